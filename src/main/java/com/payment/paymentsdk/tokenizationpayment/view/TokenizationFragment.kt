/*
 * Screen that starts a tokenized transaction as soon as its view is created, using the
 * configuration passed in its arguments. It hands the view model the plugin info and a request
 * builder, then reacts to the view model's LiveData. It shows or hides a progress bar while
 * loading, opens a 3DS screen when one is needed, routes results to handleSuccess and handleError,
 * and shows toasts for generic and network errors.
 */
package com.payment.paymentsdk.tokenizationpayment.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.payment.paymentsdk.R
import com.payment.paymentsdk.d3s.view.D3sFragment
import com.payment.paymentsdk.helper.KeyProvider
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.sharedclasses.base.BaseFragment
import com.payment.paymentsdk.sharedclasses.utils.Encryptor
import com.payment.paymentsdk.tokenizationpayment.model.repo.TokenizationRepository
import com.payment.paymentsdk.tokenizationpayment.viewmodel.TokenizationViewModel
import com.payment.paymentsdk.tokenizationpayment.viewmodel.factory.TokenizationViewModelFactory

internal class TokenizationFragment : BaseFragment() {

    private lateinit var loadingProgressBar: ProgressBar

    /**
     * Stores the configuration under the "ptConfig" key, which is the same key the lazy ptConfig
     * reads back.
     */
    companion object Factory {
        fun newInstance(ptConfig: PaymentSdkConfigurationDetails): TokenizationFragment {
            val fragment = TokenizationFragment()
            val args = Bundle()
            args.putParcelable("ptConfig", ptConfig)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Read once on first access. It is null when the fragment has no arguments.
     */
    private val ptConfig by lazy {
        arguments?.getParcelable<PaymentSdkConfigurationDetails>(
            "ptConfig"
        )
    }

    /**
     * The factory builds the repository with an Encryptor keyed from KeyProvider. The view model
     * is scoped to this fragment, so it outlives configuration changes.
     */
    private val viewModel: TokenizationViewModel by viewModels {
        TokenizationViewModelFactory(TokenizationRepository(Encryptor(KeyProvider.getKey())))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root: View = inflater.inflate(R.layout.fragment_sam_pay, container, false)

        // Missing plugin name or version falls back to an empty string.
        viewModel.setPluginInfo(
            getPluginInfoFactory().create(
                ptConfig?.pluginName ?: "", ptConfig?.pluginVersion ?:
                ""
            )
        )

        // Observers are attached before the transaction starts so no emission is missed. Because
        // LiveData only delivers once the view lifecycle is started, loadingProgressBar is already
        // assigned in onViewCreated by then.
        observeViewModel()

        // Throws if the fragment was created without a "ptConfig" argument.
        viewModel.startTransaction(
            viewModel.createRequestBuilder(ptConfig!!)
        )

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadingProgressBar = view.findViewById<ProgressBar>(R.id.progress_bar)!!
    }

    /**
     * Adds the fragment over the activity content instead of replacing this one. It goes on the
     * back stack, so back returns here.
     */
    private fun showFragment(fragment: Fragment) {
        requireActivity().supportFragmentManager.beginTransaction().apply {
            addToBackStack(null)
            add(android.R.id.content, fragment, "").commit()
        }
    }

    private fun observeViewModel(){
        viewModel.loading.observe(viewLifecycleOwner) {
            loadingProgressBar.visibility = if (it) View.VISIBLE else View.GONE
        }

        viewModel.transactionResult.observe(viewLifecycleOwner) {
            handleSuccess(it)
        }

        // Opens the 3DS screen with the redirect URL, return value and transaction reference from
        // the result.
        viewModel.threeDsResult.observe(viewLifecycleOwner) {result ->
            showFragment(D3sFragment.newInstance(ptConfig?.profileId, result.redirectUrl, result.returnX, result.tranRef))
        }

        viewModel.errorResult.observe(viewLifecycleOwner) {
            handleError(it)
        }

        // Both error toasts ignore the emitted value and show a fixed string resource.
        viewModel.genericError.observe(viewLifecycleOwner){
            Toast.makeText(requireContext(), getString(R.string.payment_sdk_error_generic), Toast.LENGTH_SHORT).show()
        }

        viewModel.networkError.observe(viewLifecycleOwner){
            Toast.makeText(requireContext(), getString(R.string.payment_sdk_error_network), Toast.LENGTH_SHORT).show()
        }
    }
}
