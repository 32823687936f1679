/*
 * Contract to set a target number, duration and end callback before calling start.
 */
package com.talmenix.widget.RiseNmuberTextView;

public interface IRiseNumber {
     void withNumber(int number);

     void withNumber(float number);

     void setDuration(long duration);

     void setOnEndListener(RiseNumberTextView.EndListener callback);

     void start();
}
