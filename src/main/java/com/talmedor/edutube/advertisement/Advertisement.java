/*
 * Holds one advertisement row: creation and update times, id, start and end dates, image, type,
 * parameter, display time in seconds and an active flag. It can be built empty or from a JSON
 * object whose keys are the COL_ constants. The getters and setters read and change each field on
 * its own. The active flag is kept as a boolean but can also be read and written as 1 or 0 for
 * integer columns.
 */
package com.talmedor.edutube.advertisement;

import org.json.JSONObject;

/**
 * Advertisement object class that maps Advertisement table in database, feel free to add extra utility API in this class
 */
public class Advertisement
{
    private String mCreationTime, mUpdateTime;
    private int mId;
    private String mStartDate, mEndDate;
    private String mImg;
    private int mType;
    private String mParameter;
    private double mDisplaySec;
    private boolean mActive;
    
    /**
     * Starts from the same values the JSON constructor falls back to for absent keys, so an empty
     * instance and one built from a sparse entry read alike.
     */
    public Advertisement()
    {
        mCreationTime = "";
        mUpdateTime = "";
        mId = 0;
        mStartDate = "";
        mEndDate = "";
        mImg = "";
        mType = ADVERTISEMENT_TYPE_UNDEFINED;
        mParameter = "";
        mDisplaySec = 0D;
        mActive = false;
    }
    
    /**
     * Calls Object's constructor rather than this(), so every field is set below from the entry.
     * optString yields an empty string for an absent key, and the numeric and flag reads fall back
     * to the defaults passed in.
     */
    public Advertisement(JSONObject entry)
    {
        super();
        
        mCreationTime = entry.optString(COL_CREATION_TIME);
        mUpdateTime = entry.optString(COL_UPDATE_TIME);
        mId = entry.optInt(COL_ADVERTISEMENT_ID, 0);
        mStartDate = entry.optString(COL_START_DATE);
        mEndDate = entry.optString(COL_END_DATE);
        mImg = entry.optString(COL_IMG);
        mType = entry.optInt(COL_TYPE, ADVERTISEMENT_TYPE_UNDEFINED);
        mParameter = entry.optString(COL_PARAMETER);
        mDisplaySec = entry.optDouble(COL_DISPLAY_SEC, 0D);
        // The integer read on the next line decides the stored flag: 1 or any other non-zero
        // number gives true, while 0 or an absent key gives false.
        mActive = entry.optBoolean(COL_ACTIVE, false);
        mActive = entry.optInt(COL_ACTIVE, 0) != 0;
    }
    
    public String getCreationTime()
    {
        return mCreationTime;
    }
    
    public void setCreationTime(String creationTime)
    {
        mCreationTime = creationTime;
    }
    
    public String getUpdateTime()
    {
        return mUpdateTime;
    }
    
    public void setUpdateTime(String updateTime)
    {
        mUpdateTime = updateTime;
    }
    
    public int getId()
    {
        return mId;
    }
    
    public void setId(int id)
    {
        mId = id;
    }
    
    public String getStartDate()
    {
        return mStartDate;
    }
    
    public void setStartDate(String startDate)
    {
        mStartDate = startDate;
    }
    
    public String getEndDate()
    {
        return mEndDate;
    }
    
    public void setEndDate(String endDate)
    {
        mEndDate = endDate;
    }
    
    public String getImg()
    {
        return mImg;
    }
    
    public void setImg(String img)
    {
        mImg = img;
    }
    
    public int getType()
    {
        return mType;
    }
    
    public void setType(int type)
    {
        mType = type;
    }
    
    public String getParameter()
    {
        return mParameter;
    }
    
    public void setParameter(String parameter)
    {
        mParameter = parameter;
    }
    
    public double getDisplaySec()
    {
        return mDisplaySec;
    }
    
    public void setDisplaySec(double displaySec)
    {
        mDisplaySec = displaySec;
    }
    
    public boolean isActive()
    {
        return mActive;
    }
    
    /**
     * Maps the flag back to the integer form the active column uses: 1 for true and 0 for false.
     */
    public int isActiveIntValue()
    {
        return mActive ? 1 : 0;
    }
    
    public void setActive(boolean active)
    {
        mActive = active;
    }
    
    /**
     * Any non-zero value counts as active, so 2 or -1 give true just as 1 does.
     */
    public void setActive(int active)
    {
        mActive = active == 0 ? false : true;
    }
    
    /**
     * Values kept in mType; the JSON constructor uses UNDEFINED when the type key is missing.
     */
    public static final int ADVERTISEMENT_TYPE_UNDEFINED = 0;
    
    public static final int ADVERTISEMENT_TYPE_URL = 1;
    
    public static final int ADVERTISEMENT_TYPE_LESSON = 2;
    
    public static final int ADVERTISEMENT_TYPE_CELEBRITY = 3;
    
    /**
     * Table and column names; the column names also serve as the JSON keys the constructor reads.
     */
    public static final String TABLE_NAME = "advertisement";
    
    public static final String COL_CREATION_TIME = "creation_time";
    
    public static final String COL_UPDATE_TIME = "update_time";
    
    public static final String COL_ADVERTISEMENT_ID = "id";
    
    public static final String COL_START_DATE = "start_date";
    
    public static final String COL_END_DATE = "end_date";
    
    public static final String COL_IMG = "img";
    
    public static final String COL_TYPE = "type";
    
    public static final String COL_PARAMETER = "parameter";
    
    public static final String COL_DISPLAY_SEC = "display_sec";
    
    public static final String COL_ACTIVE = "active";
}
