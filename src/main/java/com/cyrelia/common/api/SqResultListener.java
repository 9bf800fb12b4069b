package com.cyrelia.common.api;

import android.os.Bundle;

/**
 * Results for the game. requestCode: 0 init, 1 login, 2 pay; resultCode: 0 success, 1 failure.
 */
public interface SqResultListener {
    void onResult(int requestCode, int resultCode, Bundle data);
}
