/*
 * Runs a speed test on a dashboard, level bar, seek bar and line chart, all handed to a
 * WiftSpeedTask that fills them. The root view is inflated once and reused, and each onCreateView
 * binds the views again and starts a new test. setHint starts another test when the page becomes
 * visible and clears the readouts when it is hidden. onResume resets the readouts and sets the
 * dashboard to -1.
 */
package wifi.soft.com.wifiassistant.frame;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import wifi.soft.com.wifiassistant.R;
import wifi.soft.com.wifiassistant.task.WiftSpeedTask;
import wifi.soft.com.wifiassistant.view.DashBoardView;
import wifi.soft.com.wifiassistant.view.LevelProgressBar;

/**
 * 立即测速
 */
public class SpeedFragment extends Fragment {

    private SeekBar seekBar;
    private DashBoardView dashBoardView;
    private LevelProgressBar levelProgressBar;
    private int lineClor;
    private TextView asd_str; // 当前速度
    public LineChart mChart; // 画折线图的主图
    private TextView msg_str;
    private TextView delay_str;
    private View rootView = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_speed, container, false);
        }
        // A view can have only one parent, so the reused view is detached from any earlier
        // container before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        initView(rootView);
        startSpeeed();

        return rootView;
    }

    private void initView(View v) {

        Resources res = getActivity().getResources();
        lineClor = res.getColor(R.color.lineColor);

        mChart = (LineChart) v.findViewById(R.id.test_chart);
        asd_str = (TextView) v.findViewById(R.id.asd_str);
        msg_str = (TextView) v.findViewById(R.id.msg_str);
        delay_str = (TextView) v.findViewById(R.id.delay_str);
        dashBoardView = (DashBoardView) v.findViewById(R.id.dashBoardView);
        levelProgressBar = (LevelProgressBar) v.findViewById(R.id.levelprogressbar);
        levelProgressBar.setLevelTextView(msg_str);
        seekBar = (SeekBar) v.findViewById(R.id.seekbar);
        // 下载速度刻度
        seekBar.setMax(1024 * 1024 * 100);

        mChart.setNoDataText("");
        mChart.setNoDataTextDescription("");
        mChart.invalidate();
    }

    /**
     * Passes the flag on to setUserVisibleHint and, when visible, starts a new task. The view
     * fields must already be set by initView, or either branch throws NullPointerException.
     */
    public void setHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            startSpeeed();
        } else {
            delay_str.setText("");
            asd_str.setText("");
            levelProgressBar.setProgress(0);
            dashBoardView.setSpeed(0);
        }

    }

    /**
     * Each call creates and executes a new task with the current views and line colour.
     */
    public void startSpeeed() {
        msg_str.setText(R.string.wati_speed);
        WiftSpeedTask speedTask = new WiftSpeedTask(getActivity(),
                asd_str, delay_str, mChart, true, lineClor, dashBoardView,
                levelProgressBar, msg_str);
        speedTask.execute();
    }

    /**
     * Runs after onCreateView, so it also clears the waiting message that startSpeeed set there.
     */
    @Override
    public void onResume() {
        delay_str.setText("");
        asd_str.setText("");
        msg_str.setText("");
        dashBoardView.setSpeed(-1);
        levelProgressBar.setProgress(0);
        super.onResume();
    }
}
