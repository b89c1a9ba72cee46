/*
 * Search screen that keeps a comma-separated search history in preferences under SEARCH_HISTORY.
 * onCreateView fills a history grid from that string. It wires a clear button that empties both
 * the preference and the grid, and a search button that appends a new non-empty term to the
 * history before calling reqSearch. reqSearch hides the history, shows a spinner and the result
 * grid, and posts the key to the search endpoint. When the response has a zero Code, it fills
 * listVideo with the results, and tapping a result opens the image or the cartoon detail screen.
 */
package com.cyvevio.bear.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cyvevio.bear.R;
import com.cyvevio.bear.activity.CartoonDetailActivity;
import com.cyvevio.bear.activity.ImgDetailActivity;
import com.cyvevio.bear.bean.DVideo;
import com.cyvevio.bear.core.DDApp;
import com.cyvevio.d5.ViewHolder.CommonAdapter;
import com.cyvevio.d5.ViewHolder.ViewHolder;
import com.cyvevio.d5.util.DT;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.way.util.PreferenceUtils;

import java.util.ArrayList;

public class SearchFragment extends BaseFragment{
    View mPopSearch;
    EditText etSearch;
    ProgressBar pbSearch;
    GridView gvSearch;
    GridView gvHistory;
    CommonAdapter<DVideo> adapter;
    /**
     * Backing list for the result grid, emptied at the start of every search response.
     */
    ArrayList<DVideo> listVideo = new ArrayList<>();
    /**
     * Request code handed to both detail activities when a result is tapped.
     */
    int mRequestCode = 1000;
    @Nullable@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPopSearch = inflater.inflate(R.layout.pop_search, container, false);

        etSearch = (EditText) mPopSearch.findViewById(R.id.ps_edt_search);
        etSearch.setTypeface(DDApp.getInstance().getTypeFace());
        pbSearch = (ProgressBar) mPopSearch.findViewById(R.id.ps_progressBar);

        gvSearch = (GridView) mPopSearch.findViewById(R.id.ps_gv_search);
        // This adapter takes context, list, layout in that order, and its convert gets no
        // position, so the click handler asks the holder for it.
        gvSearch.setAdapter(adapter = new CommonAdapter<DVideo>(getContext(), listVideo, R.layout.item_album) {
            @Override
            public void convert(final ViewHolder helper, final DVideo item) {
                helper.setText(R.id.ia_tv_name, item.getName());
                helper.setImageByUrl(R.id.ia_img, item.getIcon_url());
                RelativeLayout main = (RelativeLayout) helper.getConvertView().findViewById(R.id.ia_rl_main);
                main.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        if (item.isImg()) {
                            // The position is read from the holder when the click happens rather
                            // than captured in convert.
                            ImgDetailActivity.actionStart(SearchFragment.this.getActivity(), item, helper.getPosition(), mRequestCode);
                        }
                        else {
                            CartoonDetailActivity.actionStart(SearchFragment.this.getActivity(), item, helper.getPosition(), mRequestCode);
                        }
                    }
                });
            }
        });

        gvHistory = (GridView) mPopSearch.findViewById(R.id.ps_gv_history);
        // Local list captured by the history adapter and the clear button's listener; it lives
        // only as long as those views.
        ArrayList<String> listHistory = new ArrayList<>();
        CommonAdapter<String> adapterHistory = new CommonAdapter<String>(getContext(), listHistory, R.layout.item_history) {
            @Override
            public void convert(ViewHolder helper, final String item) {
                helper.setText(R.id.ih_btn, item);
                helper.getConvertView().findViewById(R.id.ih_btn).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        reqSearch(item);
                    }
                });
            }
        };
        gvHistory.setAdapter(adapterHistory);
        // The stored history begins with a comma because each term is appended as ",term", so the
        // split yields a leading empty string, which the check below drops. For example,
        // ",cat,dog" lists cat and dog, and an empty preference lists nothing.
        String[] strarray = PreferenceUtils.getPrefString(getContext(), "SEARCH_HISTORY", "").split(",");
        for (String item:strarray) {
            if(!item.equals(""))
                listHistory.add(item);
        }
        adapterHistory.notifyDataSetChanged();

        Button btnClear = (Button) mPopSearch.findViewById(R.id.ps_btn_clear);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                DDApp.getInstance().soundEffectUtil.loadSfx(R.raw.press_icon, 1);
                PreferenceUtils.setPrefString(getContext(), "SEARCH_HISTORY", "");
                // Clears the grid's data directly, since the preference was just reset and is not
                // re-read here.
                listHistory.clear();
                adapterHistory.notifyDataSetChanged();
            }
        });

        Button btnSearch = (Button) mPopSearch.findViewById(R.id.ps_btn_search);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                DDApp.getInstance().soundEffectUtil.loadSfx(R.raw.press_icon, 1);
                String value = etSearch.getText().toString();
                // An empty query is not recorded but is still sent to reqSearch.
                if(!value.equals("")){
                    String data = PreferenceUtils.getPrefString(getContext(), "SEARCH_HISTORY", "");
                    boolean has = false;
                    String[] strarray = data.split(",");
                    // An exact, case-sensitive match against the stored terms keeps duplicates out
                    // of the history.
                    for (String item:strarray) {
                        if (item.equals(value)) {
                            has = true;
                            break;
                        }
                    }
                    if (!has) {
                        // Only the preference is updated; the visible history list is rebuilt from
                        // it the next time the view is created.
                        data = data + "," + value;
                        PreferenceUtils.setPrefString(getContext(), "SEARCH_HISTORY", data);
                    }
                }
                reqSearch(value);
            }
        });
        return mPopSearch;
    }

    private void reqSearch(String key) {
        // Each search switches from history mode to results mode, and nothing in this class shows
        // the history grid again.
        gvHistory.setVisibility(View.GONE);
        pbSearch.setVisibility(View.VISIBLE);
        gvSearch.setVisibility(View.VISIBLE);
        Ion.with(getContext(), "http://api.cubvideo.example/Video/Search")
                .setBodyParameter("Key", key)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override public void onCompleted(Exception e, JsonObject result) {
                        // The spinner is hidden and old results are cleared before the error
                        // checks, so a failed search leaves an empty grid and a toast.
                        pbSearch.setVisibility(View.GONE);
                        listVideo.clear();
                        adapter.notifyDataSetChanged();
                        if (e != null) {
                            DT.showShort(SearchFragment.this.getContext().getApplicationContext(), R.string.net_error);
                            return;
                        }
                        if (result.isJsonNull()) {
                            DT.showShort(SearchFragment.this.getContext().getApplicationContext(), R.string.net_error);
                            return;
                        }
                        // A non-zero Code means the server refused the search. Its Msg is shown
                        // when present, otherwise the generic network error.
                        if (result.get("Code").getAsInt() != 0) {
                            if (!result.has("Msg")) {
                                DT.showShort(SearchFragment.this.getContext().getApplicationContext(), R.string.net_error);
                                return;
                            }
                            DT.showShort(SearchFragment.this.getContext().getApplicationContext(), result.get("Msg").getAsString());
                            return;
                        }

                        // The results are appended to the list that was emptied above, so each
                        // search shows only its own results.
                        JsonArray array = result.get("Result").getAsJsonArray();
                        for (int i = 0, n = array.size(); i < n; i++) {
                            listVideo.add(new DVideo(array.get(i).getAsJsonObject()));
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }
}
