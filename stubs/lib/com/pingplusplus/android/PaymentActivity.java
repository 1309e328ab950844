// Stand-in for the Ping++ SDK activity com.pingplusplus.android.PaymentActivity (reached through
// the manifest alias <package>.wxapi.WXPayEntryActivity).
// Kind: billing stand-in. No payment is ever made: whatever charge the extra
// "com.pingplusplus.android.PaymentActivity.CHARGE" holds, it answers RESULT_OK with "pay_result" =
// "cancel" (unpaid) and finishes at once. Only a test's own call to answerForTests may change the
// answer, for the next payment only; no app code or setting does.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    private static String testAnswer;

    /** For tests only: the pay_result (e.g. "success") the next payment answers with. */
    public static synchronized void answerForTests(String payResult) {
        testAnswer = payResult;
    }

    private static synchronized String takeAnswer() {
        String answer = testAnswer != null ? testAnswer : "cancel";
        testAnswer = null;
        return answer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("pay_result", takeAnswer());
        setResult(RESULT_OK, result);
        finish();
    }
}
