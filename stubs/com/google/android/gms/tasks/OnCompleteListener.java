// Stand-in for Google Play services' OnCompleteListener (play-services-tasks is served only with
// play-services-basement, whose own Play services check answers "missing" on every device here).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
