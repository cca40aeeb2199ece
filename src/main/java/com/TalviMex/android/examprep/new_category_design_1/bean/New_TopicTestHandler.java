/*
 * Carries a list of test entries, each a Data object filled through its setters with one field per
 * key of a test row. The constructor takes a list built elsewhere, and getExam_level hands that
 * same list back, so entries added or changed through either reference show in both.
 */
package com.TalviMex.android.examprep.new_category_design_1.bean;

import java.util.ArrayList;

/** The tests of one topic, or the free tests of an exam level. */
public class New_TopicTestHandler {

    /**
     * The reference is final, but the list itself can still be changed by any holder, and it is
     * null if the caller passed null.
     */
    private final ArrayList<Data> exam_level;

    /** displayType is how the server says the list is shown; nothing reads it back. */
    public New_TopicTestHandler(ArrayList<Data> exam_level, String displayType) {
        // Stores the given reference itself, not a copy.
        this.exam_level = exam_level;
    }

    public ArrayList<Data> getExam_level() {
        return exam_level;
    }

    /**
     * One test or list row. Int fields start at 0 and String fields at null, so the getter of a
     * field whose setter never ran returns 0 or null.
     */
    public static class Data {
        /**
         * Ids and names are kept as Strings exactly as set, with no parsing or trimming here.
         */
        private String test_id;
        private String ttaken_id;
        /**
         * Counts default to 0, which a reader cannot tell apart from a count that was set to 0.
         */
        private int pdf_count;
        private int test_count;
        private int video_count;
        private String test_name;
        private int handle;
        private String isMock;
        private int lang;
        private String link;
        private int test_type;
        private int locked;
        private String topic_name;
        private int is_challenge;
        private String mobile_site_url;
        private String date;
        private String error_msg;
        private int is_header;
        private int num_ques;
        private String Q_ids;
        /**
         * section_count is kept as a String, unlike the other counts, so a caller that needs a
         * number parses it itself.
         */
        private String section_count;
        private int total_time;
        /**
         * Stored and returned unchanged; this class gives no meaning to its values.
         */
        private int viewType;
        private int topic_id;
        private int upcoming;
        private String attempted_time;
        private int attempted;
        private int setOffline_online;

        /**
         * Returns null until setTest_id has run.
         */
        public String getTest_id() {
            return test_id;
        }

        public void setTest_id(String test_id) {
            this.test_id = test_id;
        }

        public String getTtaken_id() {
            return ttaken_id;
        }

        public void setTtaken_id(String ttaken_id) {
            this.ttaken_id = ttaken_id;
        }

        public int getPdf_count() {
            return pdf_count;
        }

        public void setPdf_count(int pdf_count) {
            this.pdf_count = pdf_count;
        }

        public int getTest_count() {
            return test_count;
        }

        public void setTest_count(int test_count) {
            this.test_count = test_count;
        }

        public int getVideo_count() {
            return video_count;
        }

        public void setVideo_count(int video_count) {
            this.video_count = video_count;
        }

        public String getTest_name() {
            return test_name;
        }

        public void setTest_name(String test_name) {
            this.test_name = test_name;
        }

        public int getHandle() {
            return handle;
        }

        public void setHandle(int handle) {
            this.handle = handle;
        }

        public String getIsMock() {
            return isMock;
        }

        public int getLang() {
            return lang;
        }

        public void setLang(int lang) {
            this.lang = lang;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public int getTest_type() {
            return test_type;
        }

        public void setTest_type(int test_type) {
            this.test_type = test_type;
        }

        /**
         * Returned as the raw int that was set; nothing here limits it to 0 or 1.
         */
        public int getLocked() {
            return locked;
        }

        public void setLocked(int locked) {
            this.locked = locked;
        }

        public String getTopic_name() {
            return topic_name;
        }

        public void setTopic_name(String topic_name) {
            this.topic_name = topic_name;
        }

        public int getIs_challenge() {
            return is_challenge;
        }

        public void setIs_challenge(int is_challenge) {
            this.is_challenge = is_challenge;
        }

        public String getMobile_site_url() {
            return mobile_site_url;
        }

        public void setMobile_site_url(String mobile_site_url) {
            this.mobile_site_url = mobile_site_url;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setError_msg(String error_msg) {
            this.error_msg = error_msg;
        }

        /**
         * Like locked, this is the raw int as set, with no range check.
         */
        public int getIs_header() {
            return is_header;
        }

        public void setIs_header(int is_header) {
            this.is_header = is_header;
        }

        public int getNum_ques() {
            return num_ques;
        }

        public void setNum_ques(int num_ques) {
            this.num_ques = num_ques;
        }

        public void setQ_ids(String Q_ids) {
            this.Q_ids = Q_ids;
        }

        public String getSection_count() {
            return section_count;
        }

        public void setSection_count(String section_count) {
            this.section_count = section_count;
        }

        public int getTotal_time() {
            return total_time;
        }

        public void setTotal_time(int total_time) {
            this.total_time = total_time;
        }

        public int getViewType() {
            return viewType;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }

        /**
         * topic_id is an int while test_id is a String, so comparing ids across the two needs a
         * conversion on one side.
         */
        public int getTopic_id() {
            return topic_id;
        }

        public void setTopic_id(int topic_id) {
            this.topic_id = topic_id;
        }

        public int getUpcoming() {
            return upcoming;
        }

        public void setAttempted_time(String attempted_time) {
            this.attempted_time = attempted_time;
        }

        public void setAttempted(int attempted) {
            this.attempted = attempted;
        }

        public void setSetOffline_online(int setOffline_online) {
            this.setOffline_online = setOffline_online;
        }
    }
}
