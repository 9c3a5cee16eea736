package app.ui;

import android.view.View;

/**
 * Validates the group name when the field loses focus.
 */
public final class GroupNameFocusListener implements View.OnFocusChangeListener
{
	public final GroupFragment fragment;
	
	/**
	 * Constructor.
	 *
	 * @param fragment the group fragment
	 */
	public GroupNameFocusListener(GroupFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void onFocusChange(View view, boolean focus)
	{
		// Validation runs only when the field loses focus.
		if(!focus)
		{
			this.fragment.validateGroupName();
		}
	}
}
