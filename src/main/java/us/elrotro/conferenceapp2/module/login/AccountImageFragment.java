/*
 * One page of the account pager: it shows an image, a title and a subtitle, all chosen by one
 * position index from three parallel resource arrays in Constant. The index travels in the
 * arguments set by newInstance and is read back in onCreate. Views are bound in onCreateView and
 * filled in onActivityCreated, which relies on onCreateView having run first.
 */
package us.elrotro.conferenceapp2.module.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceappdemo.R;

public class AccountImageFragment extends Fragment
{

	private ImageView accountIv;
	private CustomTextView accountTitleTv;
	private CustomTextView accountSubtitleTv;
	public static final String EXTRA_IMAGE_POSITION = "image_position";
	/**
	 * This is 0 when there are no arguments. It must be a valid index into all three Constant
	 * arrays, or onActivityCreated throws ArrayIndexOutOfBoundsException.
	 */
	private int imagePosition;

	/**
	 * Create new account image fragment instance
	 * 
	 * @return new instance of an account image fragment
	 */
	public static AccountImageFragment newInstance(int imagePosition)
	{
		AccountImageFragment f = new AccountImageFragment();
		Bundle b = new Bundle();
		// The position is stored in the arguments rather than passed to a constructor, so it
		// survives when the system re-creates the fragment.
		b.putInt(EXTRA_IMAGE_POSITION, imagePosition);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		if (b != null)
		{
			imagePosition = b.getInt(EXTRA_IMAGE_POSITION);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.authorization_account_image_fragment_layout, container, false);
		accountIv = (ImageView) root.findViewById(R.id.account_image);
		accountTitleTv = (CustomTextView) root.findViewById(R.id.account_title);
		accountSubtitleTv = (CustomTextView) root.findViewById(R.id.account_subtitle);
		accountTitleTv.setFont(9);
		accountSubtitleTv.setFont(1);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The same index reads all three arrays; position 2 takes element 2 of each, so the arrays
		// must line up entry by entry.
		accountIv.setImageResource(Constant.ACCOUNT_IMAGES_RES_IDS[imagePosition]);
		accountTitleTv.setText(Constant.ACCOUNT_TITLE_RES_IDS[imagePosition]);
		accountSubtitleTv.setText(Constant.ACCOUNT_SUBTITLE_RES_IDS[imagePosition]);
	}
}
