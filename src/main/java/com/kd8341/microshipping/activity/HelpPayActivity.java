/*
 * Shows the summary of an order passed in the intent (date, time, reward, serial, title and
 * address) on top of the payment flow inherited from PayActivity. The payment buttons route to the
 * inherited onClick, and only the play button is handled here. When an audio path is given, the
 * recording can be played, paused and resumed; otherwise the order's note text is shown.
 */
package com.kd8341.microshipping.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.component.AudioPlayer;
import com.kd8341.microshipping.model.Order;

import newx.util.Utils;

public class HelpPayActivity extends PayActivity implements View.OnClickListener {

    private Order order;
    private String audioPath, audioLength;
    private boolean playing;
    private AudioPlayer player;
    private ImageView play;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_pay);

        order = (Order) getIntent().getSerializableExtra("order");
        audioLength = getIntent().getStringExtra("length");
        audioPath = getIntent().getStringExtra("path");

        init();
        initPay();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.play:
            play();
            break;
        default:
            // Unhandled ids, including the four payment buttons registered in init, fall through
            // to PayActivity.
            super.onClick(v);
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player exists only for audio orders, hence the null check.
        if (player != null) {
            player.destroy();
        }
    }

    private void init() {
        TextView date = (TextView) findViewById(R.id.date);
        // bookTime is either the immediate-pickup literal or a timestamp. The literal leaves the
        // date blank and shows itself as the time. A timestamp's first ten characters are the date
        // and characters 11 to 15 the hours and minutes. A timestamp shorter than 16 characters
        // makes substring throw.
        date.setText("立即取货".equals(order.bookTime) ? "" : order.bookTime.substring(0, 10));
        TextView time = (TextView) findViewById(R.id.time);
        time.setText("立即取货".equals(order.bookTime) ? "立即取货" : order.bookTime.substring(11, 16));
        TextView reward = (TextView) findViewById(R.id.reward);
        reward.setText(order.price + " 元");
        TextView sn = (TextView) findViewById(R.id.sn);
        sn.setText(order.sn);
        TextView name = (TextView) findViewById(R.id.name);
        name.setText(order.name);
        TextView address = (TextView) findViewById(R.id.address);
        address.setText(order.shipperAddress);

        findViewById(R.id.weixin).setOnClickListener(this);
        findViewById(R.id.zfb).setOnClickListener(this);
        findViewById(R.id.yinlian).setOnClickListener(this);
        findViewById(R.id.pay).setOnClickListener(this);

        if (Utils.isEmpty(audioPath)) {
            TextView content = (TextView) findViewById(R.id.content);
            content.setVisibility(View.VISIBLE);
            content.setText(order.note);
        } else {
            findViewById(R.id.recording_container).setVisibility(View.VISIBLE);
            player = new AudioPlayer();
            play = (ImageView) findViewById(R.id.play);
            play.setOnClickListener(this);
            TextView length = (TextView) findViewById(R.id.length);
            length.setText(audioLength + " 秒");
        }
    }

    private void play() {
        if (player.isPlaying()) {
            play.setImageResource(R.mipmap.ic_play);
            player.pause();
        } else {
            if (playing) {
                player.start();
            } else {
                player.play(audioPath, new AudioPlayer.OnPlayListener() {

                    @Override
                    public void onPlayComplete() {
                        play.setImageResource(R.mipmap.ic_play);
                        playing = false;
                    }
                });
            }
            // Same pause and resume scheme as HelpActivity: playing survives a pause so start()
            // resumes, and onPlayComplete clears it so the next tap reloads the file.
            playing = player.isPlaying();
            play.setImageResource(playing ? R.mipmap.ic_pause : R.mipmap.ic_play);
        }
    }

}
