/*
 * Shows a rich push message's HTML description as styled text and, on resume, lays a full-size
 * Shadow view over the content. The description is passed in the fragment's arguments so it is
 * still available when the framework re-creates the fragment.
 */
package com.ixvano.yorkdale.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvano.yorkdale.R;
import com.ixvano.yorkdale.view.Shadow;

public class MessageDetailParseFragment extends Fragment {

	private View			mParentView;
	private Shadow			mShadow;
	
	
	private static final String DESCRIPTION_KEY = "rich_push_description";

    /**
     * Factory that stores the description under DESCRIPTION_KEY; use it instead of the constructor
     * so onCreateView finds the argument.
     */
    public static MessageDetailParseFragment
            newInstance(String richPushDescription) {
        MessageDetailParseFragment message = new MessageDetailParseFragment();
        Bundle arguments = new Bundle();
        arguments.putString(DESCRIPTION_KEY, richPushDescription);
        message.setArguments(arguments);
        return message;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
    		Bundle savedInstanceState) {
        mParentView = inflater.inflate(R.layout.fragment_rich_message,
                container, false);
        
        String richPushDescription = getArguments().getString(DESCRIPTION_KEY);
        // A missing description becomes empty text rather than passing null to Html.fromHtml.
        if (richPushDescription == null) {
        	richPushDescription = "";
        }
        
        TextView description = (TextView) mParentView.findViewById(R.id.description);
        description.setText(Html.fromHtml(richPushDescription));
        
        return mParentView;
    }   
    
    @Override
	public void onResume() {
		super.onResume(); 

		// A full-size Shadow is added on top of the root view, once per view. The root must be a
		// ViewGroup or the cast throws.
		if (mShadow == null || mShadow.getParent() != mParentView) {
			// The shadow width comes from the shadow_width dimension, and the root view is set as
			// the shadow's content.
			mShadow = new Shadow(getActivity());
			mShadow.mShadowWidth = (int) getResources().getDimension(R.dimen.shadow_width);
			mShadow.mSecondaryShadowDrawable = getActivity().getResources().getDrawable(R.drawable.shadowright);
			mShadow.mContent = mParentView;
			ViewGroup.LayoutParams aboveParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			((ViewGroup) mParentView).addView(mShadow, aboveParams);
		}
	}
    
}
