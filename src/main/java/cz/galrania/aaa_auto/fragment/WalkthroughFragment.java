/*
 * Shows one walkthrough page: the localized text at its position and a matching phone image.
 * newInstance stores the position, and onCreate reads it back from the arguments, so a recreated
 * fragment shows the same page.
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

public class WalkthroughFragment extends TaskFragment {

	private View mRootView;
	/**
	 * Page index used both into the walkthrough text array and to pick the image; 0 to 3 select
	 * distinct images.
	 */
	private int mPosition;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments() != null) {
			// When the key is absent, the current field value is kept as the default.
			mPosition = getArguments().getInt("position", mPosition);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_walkthrough, container, false);
		setView();
		return mRootView;
	}

	private void setView() {
		
		
		ImageView ivImage = (ImageView) mRootView
				.findViewById(R.id.ivImage);
		RobotoTextView tvText = (RobotoTextView) mRootView
				.findViewById(R.id.tvText);
		Lang lang = LangSingleton.getInstance().getLang();
		// Without a loaded Lang the text view keeps its layout text, while the image is still set.
		if(lang != null) {
			tvText.setText(lang.getWalkthroughs()[mPosition]);		
		}
		switch(mPosition) {
			case 0:
				ivImage.setImageDrawable(this.getResources().getDrawable(R.drawable.img_walkthrough_screen_1));
				break;
			case 1:
				ivImage.setImageDrawable(this.getResources().getDrawable(R.drawable.img_walkthrough_screen_2));
				break;
			case 2:
				ivImage.setImageDrawable(this.getResources().getDrawable(R.drawable.img_walkthrough_screen_3));
				break;
			case 3:
				ivImage.setImageDrawable(this.getResources().getDrawable(R.drawable.img_walkthrough_screen_4));
				break;
			// Any position outside 0 to 3 shows the first image.
			default:
				ivImage.setImageDrawable(this.getResources().getDrawable(R.drawable.img_walkthrough_screen_1));
		}
	}
	
	
	
	/**
	 * The position is also kept in the fragment arguments, so a fragment recreated by the system
	 * through the no-argument constructor keeps its position.
	 */
	public static WalkthroughFragment newInstance(int position) {
		WalkthroughFragment fragment = new WalkthroughFragment();
		fragment.mPosition = position;
		Bundle args = new Bundle();
		args.putInt("position", position);
		fragment.setArguments(args);
		return fragment;
	}
	
}
