/*
 * Shows the numbered steps of a process and colours each one by comparing its position with
 * currentProcess: earlier steps use process_done, the current step uses orange, and later steps
 * use process_todo. setCurrentProcess moves the highlight and redraws the list. Until it is
 * called, currentProcess is 0, so the first step is current.
 */
package com.product.yiqianzhuang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.model.ProcessStep;

import java.util.ArrayList;

/**
 * 处理流程的各步：已完成的、当前的和未到的步骤以不同颜色标出
 */
public class ProcessAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<ProcessStep> steps;
    private int currentProcess;

    public ProcessAdapter(Context context, ArrayList<ProcessStep> steps) {
        this.context = context;
        this.steps = steps;
    }

    /** 当前所在的步骤（从0数起） */
    public void setCurrentProcess(int currentProcess) {
        this.currentProcess = currentProcess;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return steps.size();
    }

    @Override
    public Object getItem(int position) {
        return steps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_process, parent, false);
        ProcessStep step = steps.get(position);
        TextView number = (TextView) view.findViewById(R.id.process_step_no);
        TextView title = (TextView) view.findViewById(R.id.process_step_title);
        TextView description = (TextView) view.findViewById(R.id.process_step_desc);
        // Step numbers shown start at 1, while positions start at 0.
        number.setText(String.valueOf(position + 1));
        title.setText(step.getTitle());
        description.setText(step.getDescription());
        int color;
        // With currentProcess 2, rows 0 and 1 are done, row 2 is current and rows 3 onward are
        // still to do. A value beyond the last row marks every step as done.
        if (position < currentProcess) {
            color = R.color.process_done;
        } else if (position == currentProcess) {
            color = R.color.orange;
        } else {
            color = R.color.process_todo;
        }
        // The colour goes to both the number's background and the title text, and both are set on
        // every bind, so a recycled row never keeps an old colour.
        number.setBackgroundColor(context.getResources().getColor(color));
        title.setTextColor(context.getResources().getColor(color));
        return view;
    }
}
