package com.talmedor.edutube.lesson;

import com.talmedor.edutube.main.JSONParser;

import org.json.JSONObject;

/**
 * Plain old java class (POJO) for lesson transaction.
 *
 */
public class LessonTransaction
{
    /**
     * Table and column names; the same names serve as JSON keys in the JSONObject constructor.
     * COL_TRANSACTION_ID is the plain "id" column.
     */
    public static final String TABLE_NAME = "lesson_transaction";

    //
    // Column names
    //
    public static final String COL_CREATION_TIME = "creation_time";
    public static final String COL_UPDATE_TIME = "update_time";
    public static final String COL_TRANSACTION_ID = "id";
    public static final String COL_LESSON_ID = "lesson_id";
    public static final String COL_USER_ID = "user_id";
    public static final String COL_COST = "cost";

    // The date and time when the record is created.
    private String mCreationTime;

    // The date and time when the record is updated.
    private String mUpdateTime;

    // The transaction record ID.
    private int mTransactionId;

    // The lesson that has the transaction with the user.
    private int mLessonId;

    // The user who made the transaction.
    private int mUserId;

    // The lesson cost.
    private int mCost;

    /**
     * Empty strings and zero ids, so no getter returns null on a fresh instance.
     */
    public LessonTransaction()
    {
        mCreationTime = "";
        mUpdateTime = "";
        mTransactionId = 0;
        mLessonId = 0;
        mUserId = 0;
        mCost = 0;
    }

    /**
     * Constructor that initializes instance from JSON.
     *
     * @param jsonObject
     */
    public LessonTransaction(JSONObject jsonObject)
    {
        mCreationTime = JSONParser.optString(jsonObject, COL_CREATION_TIME);
        mUpdateTime = JSONParser.optString(jsonObject, COL_UPDATE_TIME);
        // Each missing int key leaves its field 0.
        mTransactionId = JSONParser.optInt(jsonObject, COL_TRANSACTION_ID, 0);
        mLessonId = JSONParser.optInt(jsonObject, COL_LESSON_ID, 0);
        mUserId = JSONParser.optInt(jsonObject, COL_USER_ID, 0);
        mCost = JSONParser.optInt(jsonObject, COL_COST, 0);
    }

    public String getCreationTime()
    {
        return mCreationTime;
    }

    public void setCreationTime(String creationTime)
    {
        this.mCreationTime = creationTime;
    }

    public String getUpdateTime()
    {
        return mUpdateTime;
    }

    public void setUpdateTime(String updateTime)
    {
        this.mUpdateTime = updateTime;
    }

    public int getTransactionId()
    {
        return mTransactionId;
    }

    public void setTransactionId(int transactionId)
    {
        this.mTransactionId = transactionId;
    }

    public int getLessonId()
    {
        return mLessonId;
    }

    public void setLessonId(int lessonId)
    {
        this.mLessonId = lessonId;
    }

    public int getUserId()
    {
        return mUserId;
    }

    public void setUserId(int userId)
    {
        this.mUserId = userId;
    }

    public int getCost()
    {
        return mCost;
    }

    public void setCost(int cost)
    {
        this.mCost = cost;
    }
}
