/*
 * Record for one entry in test history. It holds the name, date, score, id, percentage, category,
 * type, attempt count, share text and analysis link, along with several int flags and two
 * visibility booleans. Accessors store and return fields directly; setTestScore is the only one
 * that does more, because it also returns the stored score. Fields are declared between methods,
 * so the full field list is spread across the class.
 */
package com.TalviMex.android.examprep.model;

public class SaveHistory {
	private String category;
	/**
	 * testName, testdate, testScore, testId and testshare start as empty strings, so their getters
	 * return "" before any set; category, testpercentage, ttakenid and ttakenid1 start as null.
	 */
	private String testName = "";
	private String testdate = "";
	private String testScore = "";
	private String testId = "";
	private String testpercentage;
	/**
	 * test_type and cat_name are package-private, unlike the private fields around them, so other
	 * classes in this package can reach them directly.
	 */
	String test_type,cat_name;
	private boolean visibile;
	private String ttakenid;

    private String ttakenid1;
    private String testshare = "";
    private boolean isvisibledownpannel = false;
    String analysis_link;

    public String getAnalysis_link() {
        return analysis_link;
    }

    public void setAnalysis_link(String analysis_link) {
        this.analysis_link = analysis_link;
    }

    /**
     * These ints, and take_similar below, start at 0; is_header is an int here, whereas
     * RemedialListHandler keeps it as a String.
     */
    int sectionCount,lang,isMock,is_header;


    public String getCat_name() {
        return cat_name;
    }

    public int getSectionCount() {
        return sectionCount;
    }

    public void setSectionCount(int sectionCount) {
        this.sectionCount = sectionCount;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public int getLang() {
        return lang;
    }

    public void setLang(int lang) {
        this.lang = lang;
    }

    public int getIsMock() {
        return isMock;
    }

    public void setIsMock(int isMock) {
        this.isMock = isMock;
    }

    public int getIs_header() {
        return is_header;
    }

    public void setIs_header(int is_header) {
        this.is_header = is_header;
    }

    public int getTake_similar() {
        return take_similar;
    }

    public void setTake_similar(int take_similar) {
        this.take_similar = take_similar;
    }

    int  take_similar;


    public void setTestName(String result) {
		testName = result;
	}

	public String getTestName() {
		return  testName;
	}

	
	/**
	 * Named setDate but writes testdate, which is read back through getTestDate.
	 */
	public void setDate(String result) {
		this.testdate = result;
	}

	public String getTestDate() {
		return testdate ;
	}
	
	public String getTestScore()
	{
		return testScore;
	}
	
	/**
	 * Returns the score it just stored, so a caller can set it and use it in one expression;
	 * passing null in gives null back.
	 */
	public String setTestScore(String score)
	{
		testScore = score;
		return testScore;
		
	}
	
	public void setTestId(String id) {
		testId = id;
	}
	
	public String getTestId() {
		return  testId;
	}

	/**
	 * visibile defaults to false, and isvisibledownpannel is explicitly initialised to false.
	 */
	public boolean isVisibile() {
		return visibile;
	}

	public void setVisibile(boolean visibile) {
		this.visibile = visibile;
	}
	
	public String getTtakenid() {
		return  ttakenid;
	}

	public void setTtakenid(String ttakenid) {
		this.ttakenid = ttakenid;
	}
	
	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
	/**
	 * Private, declared mid-class, and 0 until set.
	 */
	private int Attempt_Count;

	public int getAttempt_Count() {
		return Attempt_Count;
	}

	public void setAttempt_Count(int attempt_Count) {
		Attempt_Count = attempt_Count;
	}
	public String getTestpercentage() {
		return testpercentage;
	}

	public void setTestpercentage(String testpercentage) {
		this.testpercentage = testpercentage;
	}

    public String getTtakenid1() {
        return ttakenid1;
    }

    public void setTtakenid1(String ttakenid1) {
        this.ttakenid1 = ttakenid1;
    }

    public String getTestshare() {
        return testshare;
    }

    public void setTestshare(String testshare) {
        this.testshare = testshare;
    }

    public boolean isIsvisibledownpannel() {
        return isvisibledownpannel;
    }

    public void setIsvisibledownpannel(boolean isvisibledownpannel) {
        this.isvisibledownpannel = isvisibledownpannel;
    }

    /**
     * handle is an int here, while RemedialListHandler stores handle as a String.
     */
    private int handle;

    public int getHandle() {
        return handle;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }
    public String getTest_type() {
        return test_type;
    }

    public void setTest_type(String test_type) {
        this.test_type = test_type;
    }
}
