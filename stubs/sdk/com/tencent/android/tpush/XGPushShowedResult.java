package com.tencent.android.tpush;

/** Stand-in for the push SDK's result type; the app only names it as a parameter type. */
public class XGPushShowedResult {
}
