/*
 * Shows one walkthrough page for large layouts, using the same layout and text lookup as the phone
 * page but the img_walkthrough_N drawables. newInstance stores the position, and onCreate reads it
 * back from the arguments, so a recreated fragment shows the same page.
 */
package cz.galrania.aaa_auto.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.task.TaskFragment;
import cz.galrania.aaa_auto.widget.RobotoTextView;

public class WalkthroughLargeFragment extends TaskFragment {

	private View mRootView;
	/**
	 * Page index into the walkthrough texts and the image choice; 0 to 3 select distinct images.
	 */
	private int mPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// When the key is absent, the current field value is kept as the default.
			mPosition = getArguments().getInt("position", mPosition);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_walkthrough, container,
				false);
		setView();
		return mRootView;
	}

	private void setView() {

		ImageView ivImage = (ImageView) mRootView.findViewById(R.id.ivImage);
		RobotoTextView tvText = (RobotoTextView) mRootView
				.findViewById(R.id.tvText);
		Lang lang = LangSingleton.getInstance().getLang();
		// With no loaded Lang the text stays as inflated, and only the image changes.
		if (lang != null) {
			tvText.setText(lang.getWalkthroughs()[mPosition]);
		}
		switch (mPosition) {
			case 0 :
				ivImage.setImageDrawable(this.getResources().getDrawable(
						R.drawable.img_walkthrough_1));
				break;
			case 1 :
				ivImage.setImageDrawable(this.getResources().getDrawable(
						R.drawable.img_walkthrough_2));
				break;
			case 2 :
				ivImage.setImageDrawable(this.getResources().getDrawable(
						R.drawable.img_walkthrough_3));
				break;
			case 3 :
				ivImage.setImageDrawable(this.getResources().getDrawable(
						R.drawable.img_walkthrough_4));
				break;
			// Positions outside 0 to 3 fall back to the first image from the phone set.
			default :
				ivImage.setImageDrawable(this.getResources().getDrawable(
						R.drawable.img_walkthrough_screen_1));
		}
	}

	/**
	 * The position is kept in a field and also saved in arguments, so a recreated instance
	 * restores it.
	 */
	public static WalkthroughLargeFragment newInstance(int position) {
		WalkthroughLargeFragment fragment = new WalkthroughLargeFragment();
		fragment.mPosition = position;
		Bundle args = new Bundle();
		args.putInt("position", position);
		fragment.setArguments(args);
		return fragment;
	}

}
