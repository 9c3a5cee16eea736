/*
 * Screen showing the licensed partner's logo, description and web link, with no menu items.
 * onCreate sets the layout and onCreateView keeps the logo, text and button views. onPttReady,
 * which BaseFragment calls after the view exists, fills those views from License's partner info.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.audio.License;
import app.audio.PartnerInfo;

import com.goptt.ptt.R;

public class PartnerFragment extends BaseFragment {
    public ImageView logoImage;
    public Button webButton;
    public TextView infoText;

    public PartnerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.layoutId = R.layout.partner;
    }

    @Override
    public void onPttReady() {
        super.onPttReady();
        PartnerInfo info = License.getInstance().getPartner();
        this.logoImage.setImageResource(info.logoResId);
        this.infoText.setText(info.description);
        // getText keeps any styled spans of the string resource, which the movement method set
        // below makes clickable.
        CharSequence styledText = this.getText(info.webLinkResId);
        this.webButton.setText(styledText);
        this.webButton.setMovementMethod(new PartnerLinkMovement(this));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clearing the menu removes items left by other screens, so this screen shows none.
        menu.close();
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            return null;
        } else {
            LinearLayout layout = rootView.findViewById(R.id.partner_layout);
            this.logoImage = rootView.findViewById(R.id.partner_logo);
            this.infoText = rootView.findViewById(R.id.partner_info);
            this.webButton = rootView.findViewById(R.id.partner_web);
            return rootView;
        }
    }
}
