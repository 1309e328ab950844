package com.kd8341.microshipping.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kd8341.microshipping.PaoNanApplication;
import com.kd8341.microshipping.R;
import com.kd8341.microshipping.activity.MsgActivity;
import com.kd8341.microshipping.component.HttpHandle;
import com.kd8341.microshipping.eventbus.ReFreshEvent;
import com.kd8341.microshipping.im.ui.MainActivity;
import com.kd8341.microshipping.model.Simple;
import com.kd8341.microshipping.util.KdUtils;
import com.kd8341.microshipping.util.Urls;

import de.greenrobot.event.EventBus;

import java.util.Map;

import newx.component.net.HttpRequest;
import newx.component.net.Result;

/**
 * The type constructor skips arguments. When the system recreates the fragment it uses the empty
 * constructor, so type falls back to 0.
 */
@SuppressLint("ValidFragment")
public class MsgFragment extends Fragment implements View.OnClickListener {
	
	private int type = 0;
	
	private HttpHandle handle = new KdHandle();
	private SharedPreferences sp;
	private TextView msg, message;
	private TextView notice;
	private String msgTag;
	private String noticeTag;
	private int msgCount;

	public MsgFragment() {
		// Required empty public constructor
	}
	
	public MsgFragment(int type) {
		this.type = type;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both count queries need sp, so refresh() does nothing until onCreate has run.
		sp = getActivity().getSharedPreferences("kdsp", Context.MODE_PRIVATE);
		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Unregistered only in onDestroy, so a second onCreateView before onDestroy finds this
		// fragment still registered and does not register it again.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// Inflate THe fragment_msg to
		// here
		View view = inflater.inflate(R.layout.fragment_msg, container, false);
		msg = (TextView) view.findViewById(R.id.msgNum);
		notice = (TextView) view.findViewById(R.id.noticeNum);
		message = (TextView) view.findViewById(R.id.tv_messages);
		view.findViewById(R.id.msg).setOnClickListener(this);
		view.findViewById(R.id.notice).setOnClickListener(this);
		view.findViewById(R.id.lin_message).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getActivity(), MsgActivity.class);
		switch (v.getId()) {
		case R.id.notice:
			intent.putExtra("type", 2);
			startActivityForResult(intent, 6);
			break;
		case R.id.msg:
			intent.putExtra("type", 1);
			startActivityForResult(intent, 6);
			break;
		case R.id.lin_message://去聊天界面

			Intent imintent = new Intent(getActivity(), MainActivity.class);
			startActivity(imintent);
			
			break;
		}

	}

	public void refresh() {
		if (sp != null) {
			msg();
			notice();
		}
	}

	private void msg() {
		// Counts are requested since the stored time. The fixed default is used when nothing has
		// been stored yet.
		String time = sp.getString("lastmsg", "2015-01-01 00:00:00");
		Map<String, Object> map = KdUtils.getLoginParams();
		map.put("time", time);
		msgTag = HttpRequest.getInstance().get(getActivity(), Urls.msgCount,
				map, Simple.class, handle, true);
	}

	private void notice() {
		String time = sp.getString("lastnotice", "2015-01-01 00:00:00");
		Map<String, Object> map = KdUtils.getLoginParams();
		map.put("time", time);
		noticeTag = HttpRequest.getInstance().get(getActivity(),
				Urls.noticeCount, map, Simple.class, handle, true);
	}

	class KdHandle extends HttpHandle {
		@Override
		public void onNoResponse(String tag) {
			super.onNoResponse(tag);
		}

		@Override
		public void onRequestFinish(Result result) {
			super.onRequestFinish(result);
			// Replies are routed by tag. A tag matching neither request is ignored.
			if (result.tag.equals(msgTag)) {
				show(msg, result);
			} else if (result.tag.equals(noticeTag)) {
				show(notice, result);
			}
		}
	}

	private void show(TextView textView, Result result) {
		Simple s = (Simple) result.data;

		// Both the message and the notice replies overwrite msgCount and MSG_COUNT, so the later
		// reply wins.
		msgCount = s.count;
		PaoNanApplication.MSG_COUNT = s.count;
		// The badge is hidden at zero but still holds its text.
		textView.setVisibility(s.count > 0 ? View.VISIBLE : View.INVISIBLE);
		textView.setText(s.count + "");

	}

	/**
	 * Reports the last stored count synchronously. It is 0 until a reply has arrived.
	 */
	public void getMsgCount(MsgCallback callback) {
		callback.getMsgCount(msgCount);
	}

	public interface MsgCallback {
		void getMsgCount(int MsgCount);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEvent(ReFreshEvent event) {
		// Index 111 shows the chat marker and 112 hides it. The view may not exist yet, hence the
		// null check.
		if (event.getIndex() == 111 && message != null) {
			message.setVisibility(View.VISIBLE);
		}

		if (event.getIndex() == 112 && message != null) {
			message.setVisibility(View.GONE);
		}
	}

	public void showMsg() {
		if (message != null) {
			message.setVisibility(View.VISIBLE);
		}
	}

	public void hideMsg() {
		if (message != null) {
			message.setVisibility(View.GONE);
		}
	}
}
