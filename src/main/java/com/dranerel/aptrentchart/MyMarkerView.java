package com.dranerel.aptrentchart;

import android.content.Context;
import android.widget.TextView;

import com.dranerel.aptrentchart.bean.AptRentVo;
import com.dranerel.aptrentchart.helper.Utils;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Chart marker that shows the trade (AptRentVo) set on the highlighted entry: date and complex
 * name on the first line, area, floor and amount on the second.
 */
public class MyMarkerView extends MarkerView {

    private final TextView tvTitle;
    private final TextView tvContent;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvTitle = findViewById(R.id.tv_marker_title);
        tvContent = findViewById(R.id.tv_marker_content);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Entries without an AptRentVo blank both lines instead of keeping the previous trade's
        // text.
        if (e.getData() instanceof AptRentVo) {
            AptRentVo vo = (AptRentVo) e.getData();
            tvTitle.setText(Utils.getYearMonthDay(vo.getYear(), vo.getMonth(), vo.getDay()) + " " + vo.getName());
            // 월세 rows show the monthly rent after the deposit.
            String price = Utils.getMoneyManwonToHangul(vo.getDeposit());
            if (!"전세".equals(vo.getRentType()))
                price += " / " + Utils.getMoneyManwonToHangul(vo.getRental());
            // Amounts keep the API's commas, so a deposit of "22,400" reads "2억2천4백만원".
            tvContent.setText(vo.getArea() + "㎡ " + vo.getFloor() + "층 " + vo.getRentType() + " " + price);
        } else {
            tvTitle.setText("");
            tvContent.setText("");
        }
        // Called last, so the base marker measures itself with the new text.
        super.refreshContent(e, highlight);
    }
}
