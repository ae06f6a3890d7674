/*
 * Builds a bottom-sheet dialog for confirming an Ethereum transaction, in which the user picks a
 * gas price before confirming. The builder's chained setters collect display text, the gas limit
 * and optional ETH or token requirements. builder() passes all of them to the TransactionDialog
 * constructor, which sizes the window and reads the current wallet address. When the dialog is
 * shown, onCreate fills the layout, fetches the ETH balance, the optional token balance and the
 * network gas price on an IO thread, and applies them on the main thread. The seek bar then scales
 * that gas price, recomputes the fee and enables the confirm button only when the balance covers
 * the cost; confirming hands the chosen gas price to OnClickListener.
 */
package com.vallatia.supernest.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vallatia.supernest.R;
import com.vallatia.supernest.manager.HLError;
import com.vallatia.supernest.manager.HLSubscriber;
import com.vallatia.supernest.manager.HLWalletManager;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

import org.web3j.protocol.admin.Admin;
import org.web3j.utils.Convert;

/**
 * Each setter stores one value and returns this. builder() passes every stored value to a new
 * TransactionDialog, which keeps them in its own fields, so setter calls made afterwards do not
 * change a dialog that was already built.
 */
public class TransactionDialogBuilder {
    private boolean showTurnOut = false;
    private boolean showAvailable = false;
    private Context context;
    private boolean showTransferAmount = true;


    /**
     * These display strings default to empty text. The option labels, needETH and the token fields
     * below default to null, which the dialog reads as "not set".
     */
    private String transferAmount = "";
    private String transferType = "";
    private String contractAddress = "";
    /**
     * A null label hides its row in the dialog: option1 hides ll_transfer_offer, option2 hides
     * ll_transfer_top and option3 hides ll_transfer_bottom.
     */
    private String option1;
    private String option2;
    private String option3;

    private String optionValue1 = "";
    private String optionValue2 = "";
    private String optionValue3 = "";

    /**
     * needETH is added to the gas fee in wei before being compared with the ETH balance; when
     * null, only the fee is checked. needERC20 is compared directly with the raw token balance;
     * when null, the token balance is neither fetched nor checked.
     */
    private String needETH;
    private String needERC20;
    private String erc20Symbol;
    private String erc20Address;
    /**
     * Decimal places of the token, used only to scale the displayed balance; it stays 0 if
     * needERC20(...) is never called.
     */
    private int erc20Decimals;

    private OnClickListener onClickListener;
    /**
     * A null gas limit keeps the confirm button and the seek bar disabled.
     */
    private BigInteger gasLimit;

    /**
     * Receives the gas price in wei chosen with the seek bar when the user taps confirm.
     */
    public interface OnClickListener {
        void onClick(BigInteger gasPrice);
    }

    /**
     * Its fields mirror the builder's. gasPrice holds the network price fetched in onCreate, and
     * mGasPrice holds the scaled price picked on the seek bar, which is the value sent on
     * confirmation.
     */
    public class TransactionDialog extends Dialog {
        private boolean showTurnOut = false;
        private boolean showAvailable = false;
        private boolean showTransferAmount = true;


        private String transferAmount = "";
        private String transferType = "";
        /**
         * The "---" default only survives through the two short constructors, because the full
         * constructor overwrites it.
         */
        private String contractAddress = "---";
        private TransactionDialogBuilder.OnClickListener onClickListener;
        private BigInteger gasLimit;
        private Context context;
        private String optionValue1;
        private String optionValue2;
        private String optionValue3;
        /**
         * Written on the IO thread from eth_gasPrice and read on the main thread after observeOn
         * hands control back.
         */
        private BigInteger gasPrice;
        /**
         * Stays null until onProgressChanged has run with a non-null gasLimit.
         */
        private BigInteger mGasPrice;
        private String option1;
        private String option2;
        private String option3;
        private String needETH;
        private String needERC20;
        /**
         * Written by the background fetch; read only in success and in the seek bar listener.
         */
        private String ethBanlance;
        private String erc20Banlance;
        private String walletAddress;
        private String erc20Symbol;
        private int erc20Decimals;
        private String erc20Address;


        /**
         * This constructor and the next store only the context: every other field keeps its
         * default and the window is left unstyled.
         */
        public TransactionDialog(Context context, int themeResId) {
            super(context, themeResId);
            this.context = context;
        }


        public TransactionDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
            this.context = context;
        }

        /**
         * Used by builder(). The context must be non-null, since it is dereferenced below for the
         * display metrics and the wallet lookup.
         */
        public TransactionDialog(Context context,
                                 boolean showTurnOut,
                                 boolean showAvailable,
                                 boolean showTransferAmount,
                                 String transferAmount,
                                 String transferType,
                                 String contractAddress,
                                 BigInteger gasLimit,
                                 String optionValue1,
                                 String optionValue2,
                                 String optionValue3,
                                 String option1,
                                 String option2,
                                 String option3,
                                 String needETH,
                                 String needERC20,
                                 String erc20Symbol,
                                 int erc20Decimals,
                                 String erc20Address,
                                 TransactionDialogBuilder.OnClickListener onClickListener

        ) {
            super(context);
            this.context = context;
            this.showTurnOut = showTurnOut;
            this.showAvailable = showAvailable;
            this.transferAmount = transferAmount;
            this.transferType = transferType;
            this.contractAddress = contractAddress;
            this.onClickListener = onClickListener;
            this.gasLimit = gasLimit;
            this.optionValue1 = optionValue1;
            this.optionValue2 = optionValue2;
            this.optionValue3 = optionValue3;
            this.showTransferAmount = showTransferAmount;
            this.option1 = option1;
            this.option2 = option2;
            this.option3 = option3;
            this.needETH = needETH;
            this.needERC20 = needERC20;
            this.erc20Address = erc20Address;
            this.erc20Symbol = erc20Symbol;
            this.erc20Decimals = erc20Decimals;

            // The window is configured here, before onCreate sets the content: pinned to the
            // bottom, given the slide animation, with no decor padding and full width.
            Window dialogWindow = getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.shwoBottonDialog);
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);

            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.horizontalMargin = 0f;
            lp.verticalMargin = 0f;
            dialogWindow.setAttributes(lp);
            // Setting the decor's minimum width to the display width in pixels, together with
            // MATCH_PARENT, makes the sheet span the screen from edge to edge.
            dialogWindow.getDecorView().setMinimumWidth(
                    context.getResources().getDisplayMetrics().widthPixels
            );
            // A transparent window background means only the inflated layout's own background is
            // drawn.
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            // Requires a current wallet to exist. This address is what the ETH balance fetch in
            // onCreate uses.
            walletAddress = HLWalletManager.shared().getCurrentWallet(context).getAddress();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_transaction, null);
            setContentView(view);
            TextView tokenAvailable = view.findViewById(R.id.token_available);
            // showTurnOut toggles the three option rows and the divider. The null checks below can
            // hide a row again, but they never show a row that showTurnOut has hidden.
            tokenAvailable.setVisibility(showAvailable ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.ll_transfer_offer).setVisibility(showTurnOut ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.ll_transfer_bottom).setVisibility(showTurnOut ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.ll_transfer_top).setVisibility(showTurnOut ? View.VISIBLE : View.GONE);
            TextView eth_available_amount = view.findViewById(R.id.eth_available_amount);
            view.findViewById(R.id.line).setVisibility(showTurnOut ? View.VISIBLE : View.GONE);
            TextView tvTransferAmount = view.findViewById(R.id.tv_transfer_amount);
            tvTransferAmount.setVisibility(showTransferAmount ? View.VISIBLE : View.GONE);
            tvTransferAmount.setText(transferAmount);
            TextView tvTransferType = view.findViewById(R.id.transfer_type);
            tvTransferType.setText(transferType);
            TextView tvTransferAddress = view.findViewById(R.id.transfer_address);
            tvTransferAddress.setText(CommomUtil.splitWalletAddress(contractAddress));
            Button okay = view.findViewById(R.id.okay);
            SeekBar seekbar = view.findViewById(R.id.seekbar);
            // The seek bar stays disabled until the fetch succeeds with a gas limit set.
            seekbar.setEnabled(false);

            TextView tvShowGasPrece = view.findViewById(R.id.tv_show_gasprece);
            TextView tvGasAmount = view.findViewById(R.id.tv_gaslimit_amount);
            TextView option1Value = view.findViewById(R.id.tv_transfer_option1_value);
            option1Value.setText(optionValue1);
            TextView option2Value = view.findViewById(R.id.tv_transfer_option2_value);
            option2Value.setText(optionValue2);
            TextView option3Value = view.findViewById(R.id.tv_transfer_option3_value);
            option3Value.setText(optionValue3);

            // Each option row is hidden when its label is null, whatever showTurnOut says.
            if (option1 != null) {
                TextView tv_transfer_option1_text = view.findViewById(R.id.tv_transfer_option1_text);
                tv_transfer_option1_text.setText(option1);
            } else {
                view.findViewById(R.id.ll_transfer_offer).setVisibility(View.GONE);
            }
            if (option2 != null) {
                TextView tv_transfer_option2_text = view.findViewById(R.id.tv_transfer_option2_text);
                tv_transfer_option2_text.setText(option2);
            } else {
                view.findViewById(R.id.ll_transfer_top).setVisibility(View.GONE);
            }
            if (option3 != null) {
                TextView tv_transfer_option3_text = view.findViewById(R.id.tv_transfer_option3_text);
                tv_transfer_option3_text.setText(option3);
            } else {
                view.findViewById(R.id.ll_transfer_bottom).setVisibility(View.GONE);
            }


            // Sends whatever mGasPrice the seek bar last computed, which can be null if
            // onProgressChanged has not run yet.
            okay.setOnClickListener(v -> {
                onClickListener.onClick(mGasPrice);
            });
            // Flowable.just(1) only triggers the flatMap. The blocking web3j calls run inside it,
            // and their results are stored in the dialog's fields instead of being emitted.
            Flowable<Integer> getBalance = Flowable.just(1).flatMap(new Function<Integer, Flowable<Integer>>() {
                @Override
                public Flowable<Integer> apply(Integer integer) throws Exception {
                    Admin web3j = TransferUtil.getWeb3j();

                    // Later multiplied by 10^18 before wei comparisons, so this value is handled
                    // as ether.
                    ethBanlance = TransferUtil.getEthBanlance(web3j, walletAddress);

                    if (needERC20 != null) {
                        // The balance is in the token's base units and is fetched for
                        // erc20Address; the current wallet address is looked up again here.
                        erc20Banlance = TransferUtil.getTokenWeiBalance(TransferUtil.getWeb3j(), HLWalletManager.shared().getCurrentWallet(context).getAddress(), erc20Address);
                    }
                    // The node's current gas price in wei. send() blocks, which is why this whole
                    // block runs on the IO scheduler.
                    gasPrice = web3j.ethGasPrice().send().getGasPrice();

                    return Flowable.just(1);
                }
            });

            // subscribeOn(io) moves the fetch off the main thread, and observeOn(mainThread)
            // delivers the result there. Because onCreate also runs on the main thread, success
            // can only run after onCreate returns, by which point the seek bar listener below is
            // attached.
            getBalance.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new HLSubscriber<Integer>() {
                        @Override
                        protected void success(Integer value) {
                            okay.setEnabled(gasLimit != null);
                            seekbar.setEnabled(gasLimit != null);
                            // When this changes the progress, onProgressChanged runs synchronously
                            // and sets mGasPrice to three times the network price (20 / 10 + 1).
                            seekbar.setProgress(20);
                            eth_available_amount.setText(context.getString(R.string.eth_blance) + " " + ethBanlance);
                            if (needERC20 != null) {
                                TextView token_available = view.findViewById(R.id.token_available);
                                // compareTo == -1 means the token balance is below the required
                                // amount. This check runs after setProgress(20), so disabling
                                // confirm here overrides the enable set by the ETH check, and the
                                // disabled seek bar cannot trigger that check again.
                                if (new BigDecimal(erc20Banlance).compareTo(
                                        new BigDecimal(needERC20)
                                ) == -1) {
                                    token_available.setEnabled(false);
                                    okay.setEnabled(false);
                                    seekbar.setEnabled(false);
                                } else {
                                    token_available.setEnabled(true);
                                }

                                // The displayed balance is divided by 10^decimals, truncated to
                                // two places and stripped of trailing zeros. For example,
                                // "1234500000000000000" with 18 decimals gives 1.2345, which shows
                                // as 1.23; "5000000" with 6 decimals shows as 5.
                                token_available.setText(
                                        context.getString(R.string.current) + erc20Symbol + context.getString(R.string.balance)+ (new BigDecimal(erc20Banlance)
                                                .divide(BigDecimal.valueOf(10).pow(erc20Decimals))
                                                .setScale(2, RoundingMode.DOWN)
                                                .stripTrailingZeros().toPlainString())
                                );
                            }

                        }

                        @Override
                        protected void failure(HLError e) {
                            // Only confirm is disabled here; the seek bar is still disabled from
                            // onCreate.
                            okay.setEnabled(false);
                        }
                    });

            seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Without a gas limit no fee can be computed, so the method returns before
                    // touching gasPrice.
                    if (gasLimit == null) {
                        okay.setEnabled(false);
                        return;
                    }
                    // mGasPrice = gasPrice + gasPrice * progress / 10, so each step adds 10%. For
                    // example, 10 gwei at progress 20 gives 10e9 * 20 / 10 + 10e9 = 30 gwei, and
                    // progress 0 gives the network price. Multiplying before dividing keeps the
                    // integer truncation under 1 wei.
                    mGasPrice = gasPrice.multiply(new BigInteger(progress + "")).divide(new BigInteger("10")).add(gasPrice);
                    tvShowGasPrece.setText(Convert.fromWei(mGasPrice + "", Convert.Unit.GWEI).toPlainString() + " Gwei");
                    // The fee in ether is gasLimit * mGasPrice wei; for example, 21000 at 30 gwei
                    // is 0.00063 ETH.
                    BigDecimal decimal = Convert.fromWei(gasLimit.multiply(mGasPrice) + "", Convert.Unit.ETHER);
                    tvGasAmount.setText(context.getString(R.string.eth_amount, decimal.toPlainString()));
                    // Measuring the label with UNSPECIFIED specs gives its natural width for the
                    // new text, which the margin calculation needs.
                    int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    int heightMeasureSpec = widthMeasureSpec;
                    tvShowGasPrece.measure(widthMeasureSpec, heightMeasureSpec);
                    int labelWidth = tvShowGasPrece.getMeasuredWidth();
                    int unspecifiedSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    tvShowGasPrece.measure(unspecifiedSpec, unspecifiedSpec);
                    // This is the seek bar's width from its last measure pass.
                    int barWidth = seekBar.getMeasuredWidth();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvShowGasPrece.getLayoutParams();
                    // Equivalent to progress / max * (barWidth - labelWidth), so the label slides
                    // with the thumb and its right edge meets the bar's right end at max. For
                    // example, max 100, progress 50, bar 600 and label 100 give a margin of 250.
                    layoutParams.leftMargin = (int) (((double) progress / seekBar.getMax() * barWidth) - (labelWidth * (double) progress / seekBar.getMax()));
                    tvShowGasPrece.setLayoutParams(layoutParams);
                    // The total cost in wei, needETH plus the fee, is compared with the balance
                    // converted to wei; compareTo == 1 means the cost exceeds the balance.
                    if (needETH != null) {
                        BigDecimal bigDecimal = new BigDecimal(needETH);
                        BigDecimal add = bigDecimal.add(new BigDecimal(gasLimit.multiply(mGasPrice)));
                        BigDecimal other = new BigDecimal(ethBanlance).multiply(BigDecimal.valueOf(10).pow(18));

                        if (add.compareTo(other) == 1) {
                            eth_available_amount.setEnabled(false);
                            okay.setEnabled(false);
                        } else {
                            eth_available_amount.setEnabled(true);
                            okay.setEnabled(gasLimit != null);
                        }
                    } else {
                        // With no needETH, only the fee in wei must fit within the balance.
                        BigDecimal current = new BigDecimal(gasLimit).multiply(new BigDecimal(mGasPrice));
                        BigDecimal other = new BigDecimal(ethBanlance).multiply(BigDecimal.valueOf(10).pow(18));

                        if (current.compareTo(other) == 1) {
                            eth_available_amount.setEnabled(false);
                            okay.setEnabled(false);
                        } else {
                            eth_available_amount.setEnabled(true);
                            okay.setEnabled(gasLimit != null);
                        }
                    }


                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            // cancel() dismisses the dialog and notifies any cancel listener.
            view.findViewById(R.id.cancel).setOnClickListener(v -> {
                cancel();
            });

        }
    }

    public TransactionDialogBuilder showTurnOut(boolean showTurnOut) {
        this.showTurnOut = showTurnOut;
        return this;
    }

    public TransactionDialogBuilder showAvailable(boolean showAvailable) {
        this.showAvailable = showAvailable;
        return this;
    }

    /**
     * Must be called before builder(), because the dialog constructor dereferences this context.
     */
    public TransactionDialogBuilder from(Context context) {
        this.context = context;
        return this;
    }

    public TransactionDialogBuilder transferAmount(String transferAmount) {
        this.transferAmount = transferAmount;
        return this;
    }

    public TransactionDialogBuilder transferType(String transferType) {
        this.transferType = transferType;
        return this;
    }

    public TransactionDialogBuilder contractAddress(String contractAddress) {
        this.contractAddress = contractAddress;
        return this;
    }

    public TransactionDialogBuilder setClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    public TransactionDialogBuilder gasLimit(BigInteger gasLimit) {
        this.gasLimit = gasLimit;
        return this;
    }

    /**
     * The left, middle and right values fill option values 1, 2 and 3, shown beside the matching
     * option labels.
     */
    public TransactionDialogBuilder optionValue(
            String optionValueLeft,
            String optionValueMiddle,
            String optionValueRight
    ) {
        this.optionValue1 = optionValueLeft;
        this.optionValue2 = optionValueMiddle;
        this.optionValue3 = optionValueRight;

        return this;
    }

    public TransactionDialogBuilder showTransferAmount(boolean showTransferAmount) {
        this.showTransferAmount = showTransferAmount;
        return this;
    }

    /**
     * A null label hides its row when the dialog is created.
     */
    public TransactionDialogBuilder options(
            String option1,
            String option2,
            String option3
    ) {
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
        return this;
    }

    /**
     * Must be in wei, because it is added to the gas fee in wei.
     */
    public TransactionDialogBuilder needETH(
            String needETH
    ) {
        this.needETH = needETH;
        return this;
    }

    /**
     * The required amount is compared with the raw token balance, so it must be in base units;
     * decimals affects only the displayed balance.
     */
    public TransactionDialogBuilder needERC20(
            String needERC20,
            String symbol,
            int decimals,
            String erc20address
    ) {
        this.needERC20 = needERC20;
        this.erc20Address = erc20address;
        this.erc20Symbol = symbol;
        this.erc20Decimals = decimals;
        return this;
    }

    public TransactionDialogBuilder(){

    }

    /**
     * Creates a new dialog on each call but does not show it; the context and the current wallet
     * must already be available.
     */
    public TransactionDialog builder() {
        return new TransactionDialog(
                context,
                showTurnOut,
                showAvailable,
                showTransferAmount,
                transferAmount,
                transferType,
                contractAddress,
                gasLimit,
                optionValue1,
                optionValue2,
                optionValue3,
                option1,
                option2,
                option3,
                needETH,
                needERC20,
                erc20Symbol,
                erc20Decimals,
                erc20Address,
                onClickListener
        );
    }

}
