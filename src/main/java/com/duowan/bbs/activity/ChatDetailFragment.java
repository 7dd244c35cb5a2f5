/*
 * Shows the talker's nickname and avatar from the fragment arguments. Taps become navigation:
 * back, the user's center page by bbsuid, or the blacklist screen.
 */
package com.duowan.bbs.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.duowan.bbs.R;
import com.duowan.bbs.util.UiHelper;

public class ChatDetailFragment extends BaseFragment {

	public static ChatDetailFragment newInstance() {
		return new ChatDetailFragment();
	}

	private ImageView avatarView;
	private TextView nicknameView;
	private TextView signatureView;
	private ToggleButton newMessageTip;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chat_detail, container, false);

		view.findViewById(R.id.iv_back).setOnClickListener(clickListener);
		view.findViewById(R.id.rl_user).setOnClickListener(clickListener);
		view.findViewById(R.id.rl_clear_chat_record).setOnClickListener(clickListener);
		view.findViewById(R.id.rl_shield_message).setOnClickListener(clickListener);

		newMessageTip = (ToggleButton) view.findViewById(R.id.btn_new_message_tip);
		newMessageTip.setOnClickListener(clickListener);

		avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
		nicknameView = (TextView) view.findViewById(R.id.tv_nickname);
		signatureView = (TextView) view.findViewById(R.id.tv_signature);
		// getArguments() must already be set when the view is created, as ChatDetailActivity does.
		// The avatar is bound by the talker's bbsuid.
		nicknameView.setText(getArguments().getString("com.duowan.bbs.username"));
		UiHelper.bindUserAvatar(getActivity(), avatarView, getArguments().getInt("com.duowan.bbs.bbsuid"));
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.iv_back) {
				// The fragment's own back icon acts like the activity's back key.
				getActivity().onBackPressed();
			} else if (id == R.id.rl_user) {
				UserCenterActivity.start(getActivity(), getArguments().getInt("com.duowan.bbs.bbsuid"));
			} else if (id == R.id.rl_shield_message) {
				BlackistActivity.start(getActivity());
			}
		}
	};
}
