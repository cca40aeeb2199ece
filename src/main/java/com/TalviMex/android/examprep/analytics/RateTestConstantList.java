/*
 * Builds fixed lists of feedback options for rating a test, with one list for each star rating (3,
 * 4 or 5) and mock flag. Every option comes from addHandler with an id, text, rating and mock
 * flag, and starts unchecked. The ids run from 8 to 29 and none is shared between lists. Each call
 * builds a new list of new handlers, so checking options in one list does not affect another
 * call's result.
 */
package com.TalviMex.android.examprep.analytics;

import com.TalviMex.android.examprep.model.RateTestHandler;

import java.util.ArrayList;
import java.util.List;

public class RateTestConstantList {

    /**
     * Options for a three-star rating of a mock test: is_mock is 1 and the ids are 8 to 11.
     */
    public static List<RateTestHandler> getMockRatingThree() {
        List<RateTestHandler> list = new ArrayList<>();
        list.add(addHandler(8, "Irrelevant Test Pattern/Question Type", 3, 1));
        list.add(addHandler(9, "User Interface does not match official", 3, 1));
        list.add(addHandler(10, "Errors in Questions", 3, 1));
        list.add(addHandler(11, "Technical Issues", 3, 1));
        return list;
    }

    /**
     * The non-mock lists pass is_mock 0 and take the next block of ids, here 12 to 15. Their texts
     * mostly mirror the mock list, except the interface option.
     */
    public static List<RateTestHandler> getRatingThree() {
        List<RateTestHandler> list = new ArrayList<>();
        list.add(addHandler(12, "Irrelevant Test Pattern/Question Type", 3, 0));
        list.add(addHandler(13, "User Interface Not Friendly", 3, 0));
        list.add(addHandler(14, "Errors in Questions", 3, 0));
        list.add(addHandler(15, "Technical Issues", 3, 0));
        return list;
    }

    public static List<RateTestHandler> getMockRatingFour() {
        List<RateTestHandler> list = new ArrayList<>();
        list.add(addHandler(16, "Test Pattern/Question Types need updating", 4, 1));
        list.add(addHandler(17, "User Interface does not exactly match official", 4, 1));
        list.add(addHandler(18, "Question Quality needs Improvement", 4, 1));
        list.add(addHandler(19, "Technical Glitches need to be taken care of", 4, 1));
        return list;
    }

    public static List<RateTestHandler> getRatingFour() {
        List<RateTestHandler> list = new ArrayList<>();
        list.add(addHandler(20, "Test Pattern/Question Types need updating", 4, 0));
        list.add(addHandler(21, "User Interface needs to be more friendly", 4, 0));
        list.add(addHandler(22, "Question Quality needs improvement", 4, 0));
        list.add(addHandler(23, "Technical Glitches need to be taken care of", 4, 0));
        return list;
    }

    /**
     * The five-star lists hold three options, where the three- and four-star lists hold four.
     */
    public static List<RateTestHandler> getMockRatingFive() {
        List<RateTestHandler> list = new ArrayList<>();
        list.add(addHandler(24, "Great Questions", 5, 1));
        list.add(addHandler(25, "User Interface exactly matches official", 5, 1));
        list.add(addHandler(26, "Test Relevant for Exam", 5, 1));
        return list;
    }

    public static List<RateTestHandler> getRatingFive() {
        List<RateTestHandler> list = new ArrayList<>();
        list.add(addHandler(27, "Great Questions", 5, 0));
        list.add(addHandler(28, "Great Interface", 5, 0));
        list.add(addHandler(29, "Test Relevant for Exam", 5, 0));
        return list;
    }


    /**
     * Every handler starts with checked set to false, so no option is pre-selected whichever list
     * it comes from.
     */
    private static RateTestHandler addHandler(int id, String feedback, int rating, int is_mock) {
        RateTestHandler handler = new RateTestHandler();
        handler.setId(id);
        handler.setFeedback_txt(feedback);
        handler.setRating(rating);
        handler.setIs_mock(is_mock);
        handler.setChecked(false);
        return handler;
    }
}
