/*
 * Keeps one list of checkbox states per page in static fields, so every instance reads and writes
 * the same data. Constructing any instance clears that data.
 */
package com.TalviMex.android.examprep.model;

import com.TalviMex.android.examprep.util.CommonUtilities;

import java.util.ArrayList;

public class CheckStateFragmentElements {
    public static ArrayList<ArrayList<Boolean>> checkState;
    public static int pageNo;

    public CheckStateFragmentElements() {
        checkState = new ArrayList<ArrayList<Boolean>>();
        pageNo = 0;
    }

    /**
     * Replaces the entry at pageNo. When no entry exists yet, get throws and the state is inserted
     * instead; for example, with 2 pages stored, pageNo 2 appends a third.
     */
    public void setCheckedState(int pageNo, ArrayList<Boolean> state) {
        CommonUtilities._Log(CommonUtilities.logs.e, "setCheckedState",
                "Before size " + checkState.size() + " at " + pageNo);
        try {
            // The stored state at pageNo is replaced, whether it is empty or not.
            if (checkState.get(pageNo).size() == 0) {
                checkState.set(pageNo, state);
            } else {
                checkState.set(pageNo, state);
            }
        } catch (Exception e) {
            try {
                checkState.add(pageNo, state);

            } catch (Exception e1) {
                checkState.add(pageNo, state);
            }
        }
        CommonUtilities._Log(CommonUtilities.logs.e, "setCheckedState",
                "After size " + checkState.size() + " at " + pageNo);


    }

    /**
     * Throws IndexOutOfBoundsException when no state was stored for pageNo.
     */
    public ArrayList<Boolean> getCheckedState(int pageNo) {
        return checkState.get(pageNo);
    }

    /**
     * The parameter shadows the static field, hence the class-qualified write.
     */
    public void setPage(int pageNo) {
        CheckStateFragmentElements.pageNo = pageNo;
    }

    public int getPage() {
        return pageNo;
    }
}
