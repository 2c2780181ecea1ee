/*
 * Robolectric tests of the payment SDK's tokenization and 3-D Secure screens. Both tests host a
 * fragment in HostActivity, which records what the SDK reports through CallbackPaymentInterface.
 * They then idle the main looper in 10 ms steps for up to 5 seconds until an error arrives,
 * because posted callbacks only run when the looper is idled. Each test expects the decline 402
 * "Declined: unpaid" and no finished payment.
 */
package com.payment.paymentsdk.tokenizationpayment.view

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import com.payment.paymentsdk.d3s.view.D3sFragment
import com.payment.paymentsdk.integrationmodels.CallbackPaymentInterface
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.integrationmodels.PaymentSdkError
import com.payment.paymentsdk.sharedclasses.model.response.TransactionResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TokenizationFragmentTest {
    /**
     * The host the fragments report to: errors keeps every error in arrival order, and paid holds
     * the last finished transaction, or null if none came.
     */
    class HostActivity : FragmentActivity(), CallbackPaymentInterface {
        val errors = mutableListOf<PaymentSdkError>()
        var paid: TransactionResponseBody? = null

        override fun onPaymentFinish(transactionDetails: TransactionResponseBody) {
            paid = transactionDetails
        }

        override fun onError(error: PaymentSdkError) {
            errors.add(error)
        }
    }

    @Test
    fun aDeclinedTokenPaymentReachesTheHostAsAnErrorAndStopsLoading() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val config = PaymentSdkConfigurationDetails(profileId = "7", amount = 9.5, currencyCode = "EUR", cartId = "c1", token = "tok")
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, TokenizationFragment.newInstance(config), "").commit()

        val deadline = System.currentTimeMillis() + 5000
        while (activity.errors.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // One more idle runs anything posted along with the error, such as hiding the progress bar
        // checked below.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(PaymentSdkError(402, "Declined: unpaid")), activity.errors)
        assertNull(activity.paid)
        // The fragment's root view is the first child of the content frame, and the progress bar
        // is that root view's first child.
        val screen = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        assertEquals(View.GONE, (screen.getChildAt(0) as ProgressBar).visibility)
    }

    @Test
    fun aThreeDsScreenRunsTheIssuersPageAndReportsTheOutcomeAtTheReturnAddress() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content,
            D3sFragment.newInstance("7", "https://issuer.test/acs", "https://shop.test/return", "TST1"), "").commit()
        // D3sFragment's root view is the WebView itself.
        val page = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
        assertTrue(page.settings.javaScriptEnabled)

        // Simulates the page landing on the return address with tranRef TST1, the reference the
        // fragment was given; this is what leads to the error checked below.
        shadowOf(page).webViewClient!!.onPageStarted(page, "https://shop.test/return?tranRef=TST1", null)
        val deadline = System.currentTimeMillis() + 5000
        while (activity.errors.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        assertEquals(listOf(PaymentSdkError(402, "Declined: unpaid")), activity.errors)
        assertNull(activity.paid)
    }
}
