/*
 * Shows one card per GraphMain, each with a title and a bar chart built from its DetailGraph list.
 * Each item's X value is parsed as the bar height, and its Y value becomes the label on the bottom
 * axis. Entries and labels are matched by their index in the detail list.
 */
package com.quanelin.fitness.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanelin.fitness.R;
import com.quanelin.fitness.model.DetailGraph;
import com.quanelin.fitness.model.GraphMain;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.List;

public class ViewGraphAdapter extends RecyclerView.Adapter<ViewGraphAdapter.MyViewHolder> {

    /**
     * In expressions this field hides the name List, but in type positions List still means
     * java.util.List.
     */
    private List<GraphMain> List;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public BarChart chart;
        public TextView name;

        public MyViewHolder(View view) {
            super(view);
            chart = (BarChart) itemView.findViewById(R.id.chart);
            name = (TextView) itemView.findViewById(R.id.name_of_graph);

        }
    }


    public ViewGraphAdapter(List<GraphMain> gridMainList) {
        this.List = gridMainList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_view_graph, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        List<DetailGraph> gridList=List.get(position).getDetailGraph();
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        holder.name.setText(List.get(position).getMainText());

        for (int i = 0; i < gridList.size(); i++) {
            try {
                // The bar sits at index i. Values that fail to parse are skipped but keep their
                // slot, so "3", "x", "5" give bars at indexes 0 and 2 under three labels.
                yVals1.add(new BarEntry(Float.parseFloat(gridList.get(i).getXValue()), i));
            } catch (Exception e) {

            }
        }

        BarDataSet set1 = new BarDataSet(yVals1, "");
        ArrayList<String> xVals = new ArrayList<String>();

        for (int i= 0; i < gridList.size(); i++) {
            xVals.add(gridList.get(i).getYValue());
        }

        // Labels come from every detail item, including ones whose value failed to parse, so label
        // count equals detail count.
        BarData data = new BarData(xVals, set1);
        set1.setColors(ColorTemplate.JOYFUL_COLORS);
        holder.chart.setData(data);
        // The bars animate upward over 500 ms each time a row is bound, including when a row is
        // recycled.
        holder.chart.animateY(500);
        holder.chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // An empty string leaves no chart description on the card.
        holder.chart.setDescription("");

    }

    @Override
    public int getItemCount() {
        return List.size();
    }
}
