/*
 * Runs a speed test on a BoardView, a level bar and the delay, current-speed and download texts,
 * all handed to a WiftSpeedTaskNew together with the restart button. The root view is inflated
 * once and detached from any earlier parent before reuse. Each onCreateView binds the views and
 * starts a test, and clicking the button starts another.
 */
package wifi.soft.com.wifiassistant.frame;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import wifi.soft.com.wifiassistant.R;
import wifi.soft.com.wifiassistant.task.WiftSpeedTaskNew;
import wifi.soft.com.wifiassistant.view.BoardView;
import wifi.soft.com.wifiassistant.view.LevelProgressBar;

/**
 * 立即测速
 */
public class Speed_Fragment extends Fragment {

    private int lineClor;
    public BoardView boardView;
    public LevelProgressBar levelProgressBar;

    public TextView asd_str; // 当前速度
    public TextView msg_str;
    public TextView delay_str;
    public TextView down_str;
    private View rootView = null;
    private Button resuleBtn = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_speed_new, container, false);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        initView(rootView);
        startSpeeed();

        return rootView;
    }

    private void initView(View v) {

        lineClor = getActivity().getResources().getColor(R.color.lineColor);


        asd_str = (TextView) v.findViewById(R.id.asd_str);
        msg_str = (TextView) v.findViewById(R.id.msg_str);
        resuleBtn = (Button) v.findViewById(R.id.resuleBtn);
        down_str = (TextView) v.findViewById(R.id.down_str);
        delay_str = (TextView) v.findViewById(R.id.delay_str);
        boardView = (BoardView) v.findViewById(R.id.dashBoardView);
        levelProgressBar = (LevelProgressBar) v.findViewById(R.id.levelprogressbar);
        levelProgressBar.setLevelTextView(msg_str);

        // The button is also passed to every task, and this listener enables it before starting
        // again.
        resuleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resuleBtn.setEnabled(true);
                startSpeeed();
            }
        });

    }



    /**
     * Clears the delay, speed and download texts before the new task fills them.
     */
    public void startSpeeed() {
        delay_str.setText("");
        asd_str.setText("");
        down_str.setText("");
        WiftSpeedTaskNew speedTask = new WiftSpeedTaskNew(getActivity(), asd_str, delay_str,down_str, true,
                lineClor, boardView, levelProgressBar, msg_str,resuleBtn);
        speedTask.execute();
    }





    @Override
    public void onResume() {

        super.onResume();
    }
}
