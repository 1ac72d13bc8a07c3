/*
 * Shows a scrollable about page whose body text is read line by line from the Tlplayerabout.txt
 * asset, with web addresses made tappable. The constructor finds the views in the layout BaseDC
 * has already inflated, and init fills them. The back button posts empty message 0 to the shared
 * handler.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.os.Handler;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralnenix.radio.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/***
 * 这个类用来显示about信息
 *
 */
public class AboutDC extends BaseDC {

    private RelativeLayout headlayout = null;
    TextView textView;
    Button backButton;
    ScrollView scrollView;
    TextView mainTextView;

    public AboutDC(Context context, int layoutID, Handler handler) {
        super(context, layoutID, handler);
        headlayout = (RelativeLayout) this.findViewById(R.id.head);
        textView = (TextView) this.findViewById(R.id.aboutTitle);
        backButton = (Button) this.findViewById(R.id.aboutBack);
        // Taps go through BaseDC.onClick, so a back tap reaches onClicked only after passing its
        // 500 ms debounce.
        backButton.setOnClickListener(this);
        scrollView = (ScrollView) this.findViewById(R.id.aboutScroll);
        mainTextView = (TextView) this.findViewById(R.id.aboutText);

    }

    public void setheadHeight() {

    }

    public void init(Handler h, int SWidth, int SHeight) {
        // The height is 26/30 of the screen height recorded in BaseDC; for example, 800 px gives
        // 693 px.
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (ScreenHeight) * 26 / 30));
        StringBuffer  sBuffer= new StringBuffer ();
        try {
            BufferedReader bReader = new BufferedReader(new InputStreamReader(context.getAssets().open("Tlplayerabout.txt")));
            String tline;
            while ((tline = bReader.readLine()) != null) {
                // readLine strips line endings, so each line gets a newline back. If reading
                // fails, the page shows whatever lines were read before the exception.
                sBuffer.append(tline+"\n");
            }
            bReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mainTextView.setAutoLinkMask(Linkify.WEB_URLS);
        mainTextView.setText(sBuffer.toString());
        setheadHeight();

    }

    @Override
    public void onClicked(View v) {
        handler.sendEmptyMessage(0);
    }
}
