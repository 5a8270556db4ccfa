/*
 * Defines the callbacks for a request's first success, success with three result lists, and
 * failure.
 */
package com.BranoVex.rechev;

import java.util.ArrayList;

public interface VolleyCallback {
    void onSuccessFirst();
    void onSuccess(ArrayList rishuyList, ArrayList technicalList, ArrayList accessoryList);
    void onFail();

}
