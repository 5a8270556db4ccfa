package com.BranoVex.rechev;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * The registration tab: PullData looks the plate up and hands its lists back through
 * VolleyCallback; this shows the registration section.
 */
public class MainRepoFragment extends Fragment implements VolleyCallback {
    ListView list;
    String baseUrl;
    PullData pullData;

    public MainRepoFragment(String url) {
        this.baseUrl = url;
    }

    public MainRepoFragment() {
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.activity_main_repo, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list = view.findViewById(R.id.tv);
        list.setScrollbarFadingEnabled(false);
        PullData.plateNumber = MainActivity.getPlateNumber();
        pullData = new PullData(getContext(), this);
        pullData.parseMain();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Answers still on their way would find the fragment without a context: drop them, and
        // end the queue's threads. The next view makes a new queue.
        pullData.queue.cancelAll(request -> true);
        pullData.queue.stop();
    }

    @Override
    public void onSuccessFirst() {

    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(ArrayList rishuyList, ArrayList technicalList, ArrayList accessoryList) {
        list.setAdapter(new customAdapter(getContext(), R.layout.row, (ArrayList<InformationField>) rishuyList));
    }

    @Override
    public void onFail() {

    }
}
