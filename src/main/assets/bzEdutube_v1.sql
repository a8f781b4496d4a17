 CREATE TABLE badge (
 creation_time TEXT,
 update_time TEXT,
 id INTEGER PRIMARY KEY,
 course_id INTEGER,
 name TEXT,
 description TEXT,
 point INTEGER,
 hidden INTEGER,
 badge_img TEXT,
 type INTEGER,
 active INTEGER,
 display_order INTEGER
 );
 CREATE TABLE user_badge (
 creation_time TEXT,
 update_time TEXT,
 id INTEGER PRIMARY KEY,
 user_id INTEGER,
 badge_id INTEGER,
 progress INTEGER
 );
 CREATE TABLE category (
 creation_time TEXT,
 update_time TEXT,
 id INTEGER PRIMARY KEY,
 name TEXT,
 display_order INTEGER,
 active INTEGER
 );
 CREATE TABLE course (
 creation_time TEXT,
 update_time TEXT,
 id INTEGER PRIMARY KEY,
 title TEXT,
 introduction TEXT,
 price INTEGER,
 celebrity_id INTEGER,
 category_id INTEGER,
 keyword TEXT,
 active INTEGER
 );
 CREATE TABLE course_sequence (
 update_time TEXT,
 course_id INTEGER PRIMARY KEY,
 display_order INTEGER
 );
 CREATE TABLE lesson (
 creation_time TEXT,
 update_time TEXT,
 id INTEGER PRIMARY KEY,
 course_id INTEGER,
 title TEXT,
 introduction TEXT,
 keyword TEXT,
 price INTEGER,
 file_type INTEGER,
 video_file TEXT,
 video_file_size INTEGER,
 video_duration REAL,
 thumb_img TEXT,
 trailer_file TEXT,
 type INTEGER,
 active INTEGER,
 downloadable INTEGER,
 subrip INTEGER
 );
 CREATE TABLE lesson_sequence (
 update_time TEXT,
 lesson_id INTEGER PRIMARY KEY,
 display_order INTEGER
 );
 CREATE TABLE lesson_question (
 creation_time TEXT,
 update_time TEXT,
 id INTEGER PRIMARY KEY,
 lesson_id INTEGER,
 question_file TEXT,
 time REAL,
 active INTEGER
 );
 CREATE TABLE user_unlocked_lesson (
 creation_time TEXT,
 update_time TEXT,
 id INTEGER PRIMARY KEY,
 lesson_id INTEGER,
 user_id INTEGER
 );
 CREATE TABLE lesson_transaction (
 creation_time TEXT,
 update_time TEXT,
 id INTEGER PRIMARY KEY,
 lesson_id INTEGER,
 user_id INTEGER,
 cost INTEGER
 );
 CREATE TABLE lesson_progress (
 creation_time TEXT,
 update_time TEXT,
 id INTEGER PRIMARY KEY,
 lesson_id INTEGER,
 user_id INTEGER,
 progress INTEGER,
 last_play_progress INTEGER
 );
 CREATE TABLE lesson_bookmark (
 creation_time TEXT,
 id INTEGER PRIMARY KEY,
 user_id INTEGER,
 lesson_id INTEGER,
 time REAL
 );
 CREATE TABLE lesson_search (
 creation_time TEXT,
 id INTEGER PRIMARY KEY,
 user_id INTEGER,
 search_keyword TEXT,
 uploaded INTEGER
 );
 CREATE TABLE video_download_log (
 creation_time TEXT,
 id INTEGER PRIMARY KEY,
 lesson_id INTEGER,
 user_id INTEGER,
 local_start_time TEXT,
 local_end_time TEXT,
 uploaded INTEGER DEFAULT 0
 );
 CREATE TABLE video_play_log (
 creation_time TEXT,
 id INTEGER PRIMARY KEY,
 lesson_id INTEGER,
 user_id INTEGER,
 local_start_time TEXT,
 local_end_time TEXT,
 uploaded INTEGER DEFAULT 0
 );
 CREATE TABLE video_share_log (
 creation_time TEXT,
 id INTEGER PRIMARY KEY,
 lesson_id INTEGER,
 user_id INTEGER,
 local_share_time TEXT,
 share_platform INTEGER,
 post_id TEXT,
 uploaded INTEGER DEFAULT 0
 );
 CREATE TABLE lesson_question_submission (
 creation_time TEXT,
 id INTEGER PRIMARY KEY,
 user_id INTEGER,
 question_id INTEGER,
 selected_ans TEXT,
 correct INTEGER,
 skip INTEGER,
 uploaded INTEGER
 );
 CREATE TABLE assignment (
 creation_time TEXT,
 update_time TEXT,
 id INTEGER PRIMARY KEY,
 lesson_id INTEGER,
 requirement TEXT,
 type INTEGER,
 resubmit_day INTEGER,
 active INTEGER
 );
 CREATE TABLE assignment_submission (
 creation_time TEXT,
 id INTEGER PRIMARY KEY,
 assignment_id INTEGER,
 user_id INTEGER,
 assignment_file TEXT,
 assignment_file_size INTEGER,
 examiner_id INTEGER,
 score INTEGER,
 examination_time INTEGER
 );
 CREATE TABLE celebrity (
 creation_time TEXT,
 update_time TEXT,
 id INTEGER PRIMARY KEY,
 celebrity_name TEXT,
 profile_img TEXT,
 introduction TEXT,
 facebook_page TEXT,
 weibo_page TEXT,
 active INTEGER
 );
 CREATE TABLE celebrity_search (
 creation_time TEXT,
 id INTEGER PRIMARY KEY,
 user_id INTEGER,
 search_keyword TEXT,
 uploaded INTEGER
 );
 CREATE TABLE celebrity_sequence (
 update_time TEXT,
 celebrity_id INTEGER PRIMARY KEY,
 display_order INTEGER
 );
 CREATE TABLE coin_product (
 creation_time TEXT,
 update_time TEXT,
 id INTEGER PRIMARY KEY,
 product_key TEXT,
 title TEXT,
 description TEXT,
 price REAL,
 localized_price TEXT,
 coin_value INTEGER,
 display_order INTEGER,
 available INTEGER
 );
 CREATE TABLE iap_transaction (
 creation_time TEXT,
 id INTEGER PRIMARY KEY,
 user_id INTEGER,
 product_key TEXT,
 state INTEGER,
 completion_time TEXT,
 receipt TEXT
 );
 CREATE TABLE coin_transaction (
 creation_time TEXT,
 id INTEGER PRIMARY KEY,
 user_id INTEGER,
 action TEXT,
 delta INTEGER
 );
 CREATE TABLE sticker_product (
 creation_time TEXT,
 update_time TEXT,
 id INTEGER PRIMARY KEY,
 title TEXT,
 sub_title TEXT,
 main_img TEXT,
 preview_img TEXT,
 tab_img TEXT,
 info_file TEXT,
 stickers_file_size INTEGER,
 price INTEGER,
 display_order INTEGER,
 available INTEGER
 );
 CREATE TABLE sticker_transaction (
 creation_time TEXT,
 update_time TEXT,
 id INTEGER PRIMARY KEY,
 set_id INTEGER,
 user_id INTEGER
 );
 CREATE TABLE user_friend (
 creation_time TEXT,
 update_time TEXT,
 user_id INTEGER,
 friend_id INTEGER,
 black_list INTEGER,
 qb_chat_id INTEGER,
 username TEXT,
 status_message TEXT,
 PRIMARY KEY (user_id, friend_id)
 );
 CREATE TABLE user_friend_request (
 creation_time TEXT,
 update_time TEXT,
 id INTEGER PRIMARY KEY,
 sender_id INTEGER,
 recipient_id INTEGER,
 opponent_name TEXT,
 opponent_qb_chat_id INTEGER,
 status INTEGER,
 read INTEGER
 );
 CREATE TABLE chat_message (
 id INTEGER PRIMARY KEY AUTOINCREMENT,
 msg_type INTEGER,
 send_type INTEGER,
 sender_user_id INTEGER,
 sender TEXT,
 recipient_user_id INTEGER,
 sending_time TEXT,
 text TEXT,
 file_id INTEGER,
 file_name TEXT,
 file_dimension TEXT,
 sent INTEGER,
 read INTEGER
 );
 CREATE TABLE group_chat_message (
 id INTEGER PRIMARY KEY AUTOINCREMENT,
 msg_type INTEGER,
 send_type INTEGER,
 sender_user_id INTEGER,
 sender TEXT,
 room_id INTEGER,
 sending_time TEXT,
 text TEXT,
 file_id INTEGER,
 file_name TEXT,
 file_dimension TEXT,
 sent INTEGER,
 read INTEGER
 );
 CREATE TABLE user_chatroom (
 creation_time TEXT,
 update_time TEXT,
 id INTEGER PRIMARY KEY,
 dialog_id TEXT,
 room_jid TEXT,
 name TEXT,
 photo TEXT,
 creator_id INTEGER,
 active INTEGER
 );
 CREATE TABLE user_chatroom_member (
 creation_time TEXT,
 update_time TEXT,
 id INTEGER PRIMARY KEY,
 room_id INTEGER,
 user_id INTEGER,
 is_owner INTEGER,
 status INTEGER,
 qb_chat_id INTEGER,
 username TEXT
 );
 CREATE TABLE user_chatroom_request (
 creation_time TEXT,
 update_time TEXT,
 id INTEGER PRIMARY KEY,
 sender_id INTEGER,
 recipient_id INTEGER,
 opponent_name TEXT,
 room_id INTEGER,
 room_name TEXT,
 status INTEGER,
 read INTEGER
 );
 CREATE TABLE advertisement (
 creation_time TEXT,
 update_time TEXT,
 id INTEGER PRIMARY KEY,
 start_date TEXT,
 end_date TEXT,
 img TEXT,
 type INTEGER,
 parameter TEXT,
 display_sec REAL,
 active INTEGER
 );
 CREATE VIEW lesson_view AS
 SELECT lesson.*, course.category_id AS category_id, course.celebrity_id AS celebrity_id
 FROM lesson
 LEFT JOIN course ON course.id = lesson.course_id;
 CREATE VIEW category_summary_view AS
 SELECT category.id AS category_id, category.name AS category_name,
 lesson.id AS lesson_id, lesson.active AS active, lesson.update_time AS update_time
 FROM category
 LEFT JOIN course ON course.category_id = category.id
 LEFT JOIN lesson ON lesson.course_id = course.id;
 CREATE VIEW chat_last_message_view AS
 SELECT * FROM chat_message AS m
 WHERE m.id = (SELECT MAX(n.id) FROM chat_message AS n
 WHERE (n.sender_user_id = m.sender_user_id AND n.recipient_user_id = m.recipient_user_id)
 OR (n.sender_user_id = m.recipient_user_id AND n.recipient_user_id = m.sender_user_id));
 CREATE VIEW group_chat_last_message_view AS
 SELECT * FROM group_chat_message AS m
 WHERE m.id = (SELECT MAX(n.id) FROM group_chat_message AS n WHERE n.room_id = m.room_id)
