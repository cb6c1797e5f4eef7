/*
 * Bottom-styled dialog that collects a star rating and a text comment and posts them as fund
 * feedback. The constructor inflates the layout and wires the listeners. Rating changes rewrite a
 * score label, and text edits turn the submit button on or off. On submit, an Rx Observable wraps
 * the callback-based FundFeedbackRequest, runs it on the io scheduler and delivers the response on
 * the main thread, while the dialog is dismissed at once. The score label doubles as state,
 * because the request reads the star value back from its text.
 */
package com.sysaren.linkme.app.wallet.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sysaren.linkme.app.wallet.R;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.StringUtil;
import com.sysaren.linkme.lib.biswallet.req.FundFeedbackRequest;
import com.sysaren.linkme.lib.biswallet.resp.FundFeedbackResponse;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.widget.ToastUtil;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FeedbackDialog extends Dialog implements View.OnClickListener, CustomRatingbar.RatingChangeListener{

	private TextView scoreText;
	private CustomRatingbar ratingBar;
	private Button submitButton;
	private EditText feedbackInput;
	private ImageButton closeButton;
	/**
	 * Held for the toasts shown when the response arrives, which can be after the dialog has been
	 * dismissed.
	 */
	private Context context;
	
	public FeedbackDialog(Context context) {
		super(context, R.style.MyDialogStyleBottom);
		this.context = context;
		initViews();
	}
	
	private void initViews() {
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.pop_feedback_view);
		this.scoreText = findViewById(R.id.tv_score);
		this.ratingBar = findViewById(R.id.feedback_ratingbar);
		this.submitButton = findViewById(R.id.feedback_submit);
		this.feedbackInput = findViewById(R.id.feedback_info);
		this.closeButton = findViewById(R.id.ibtn_close_dialog);
		submitButton.setOnClickListener(this);
		ratingBar.setRatingChangeListener(this);
		closeButton.setOnClickListener(this);
		feedbackInput.addTextChangedListener(new FeedbackTextWatcher());
		// Seeds the label with the bar's starting star count, so the score sent matches the bar
		// even if the user never touches it.
		showScore(ratingBar.getStar());
	}
	
	/**
	 * Ignores both arguments and rereads the field; the trimmed text decides, so "   " disables
	 * submit while " ok " enables it.
	 */
	private void updateSubmitButton(CharSequence text, int lengthAfter) {
		String content = feedbackInput.getText().toString().trim();
		if (StringUtil.isEmpty(content)) {
			submitButton.setEnabled(false);
		} else {
			submitButton.setEnabled(true);
		}
	}
	
	private void submitFeedback() {
		Observable.create(new Observable.OnSubscribe<FundFeedbackResponse>() {
			@Override
			public void call(final Subscriber<? super FundFeedbackResponse> subscriber) {
				FundFeedbackRequest request = new FundFeedbackRequest(new IRequestCallBack<FundFeedbackResponse>() {
					@Override
					public void onResponse(BaseStatus baseStatus, FundFeedbackResponse result) {
						// A callback that arrives after unsubscription is dropped instead of being
						// emitted.
						if (subscriber.isUnsubscribed()) {
							return;
						}

						if (baseStatus.isSuccessful()) {
							subscriber.onNext(result);
							subscriber.onCompleted();
						} else {
							// Failures go to the error action below, which only logs them and
							// shows no toast.
							subscriber.onError(baseStatus.getThrowable());
						}
					}
				});
				
				// Message and score are read from the views when the Observable is subscribed; the
				// score is the label's text, for example "4".
				String content = feedbackInput.getText().toString().trim();
				String score = scoreText.getText().toString().trim();
				request.msg = content;
				request.star = score;
				request.jsessionid = WalletHelper.getSessionId();
				request.actiCode = "fundRedpack";
				request.exec();
			}
		}).subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Action1<FundFeedbackResponse>() {
			@Override
			public void call(FundFeedbackResponse fundFeedbackResponse) {
				Lg.i("getPhInfo result:: " + fundFeedbackResponse);
				// A delivered response can still be a rejection, so isOK() picks between the
				// success and failure toasts.
				if (fundFeedbackResponse.isOK()) {
					ToastUtil.toast(context, "提交成功");
					Lg.i("提交成功");
				} else {
					Lg.i("提交失败");
					ToastUtil.toast(context, "提交失败");
				}
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				Lg.e("热点举报失败: ", throwable);
			}
		});
	}

	private void showScore(int score) {
		scoreText.setText("" + score);
	}
	
	
	@Override
	public void onRatingChanged(int star) {
		showScore(star);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.feedback_submit) {
			// The request starts before dismiss; the subscription is not kept, so dismissing does
			// not cancel it.
			submitFeedback();
			dismiss();
		} else if (id == R.id.ibtn_close_dialog) {
			dismiss();
		}
	}
	
	private class FeedbackTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Every change re-evaluates the whole field, since updateSubmitButton does not use s
			// or count.
			updateSubmitButton(s, count);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
	}
}
