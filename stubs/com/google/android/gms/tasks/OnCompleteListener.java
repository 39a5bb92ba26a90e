// Stand-in for Play services Tasks' OnCompleteListener, which no registry reached here serves.
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public interface OnCompleteListener<TResult> {
    void onComplete(@NonNull Task<TResult> task);
}
