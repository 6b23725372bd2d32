/*
 * Lists the rent records from MyData.getMainlist with the largest trade date first, filtered by a
 * rent type chosen from generated buttons. makeList copies the records, collects the distinct rent
 * types, sorts the records and builds one button per type. A tap stores the type in mRentType and
 * posts an empty message from a new thread. handleMessage then sorts again, filters the records
 * into a new tradeRentList and sets a new adapter. The list shows nothing until a type is tapped,
 * because the adapter is only set there.
 */
package com.dranerel.aptrentchart.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dranerel.aptrentchart.MyData;
import com.dranerel.aptrentchart.R;
import com.dranerel.aptrentchart.bean.AptRentVo;
import com.dranerel.aptrentchart.helper.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TradeListFragment extends Fragment {
    View rootView;
    ArrayList<AptRentVo> tradeRentList;
    ArrayList<AptRentVo> tradeList;

    /**
     * Stays null until the first button tap, and handleMessage only runs after a tap has set it.
     */
    String mRentType;
    ListView lvTradelist;
    LinearLayout llRentType;
    HorizontalScrollView svRentType;

    public static Fragment newInstance() {
        return new TradeListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tradelist, container, false);
        tradeList = new ArrayList<AptRentVo>();
        tradeRentList = new ArrayList<AptRentVo>();

        lvTradelist = rootView.findViewById(R.id.lv_rank_list);
        llRentType = rootView.findViewById(R.id.ll_rent_type);
        svRentType = rootView.findViewById(R.id.sv_rent_type);

        makeList();

        return rootView;
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment. It ignores the message and reads mRentType.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (tradeList != null) {
                // Compares trade dates as integers, ascending, and reverse then puts the largest
                // first. For example, 12 ranks before 5, which a string comparison would not do. A
                // date that is not an integer throws NumberFormatException.
                Collections.sort(tradeList, new Comparator<AptRentVo>() {
                    @Override
                    public int compare(AptRentVo t1, AptRentVo t2) {
                        if (Integer.parseInt(t1.getTradeDate()) > Integer.parseInt(t2.getTradeDate())) {
                            return 1;
                        } else if (Integer.parseInt(t1.getTradeDate()) < Integer.parseInt(t2.getTradeDate())) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
                Collections.reverse(tradeList);

                // A new list each time, so the previous adapter's list is never modified.
                tradeRentList = new ArrayList<>();
                for(AptRentVo vo : tradeList){

                    // "전체" keeps every record; any other type keeps only records whose rent type
                    // equals it.
                    if("전체".equals(mRentType)){
                        tradeRentList.add(vo);
                    }else if(mRentType.equals(vo.getRentType())){
                        tradeRentList.add(vo);
                    }
                }


                lvTradelist.setAdapter(new TradelistAdapter(
                        getActivity().getApplicationContext(),
                        0, // 레이아웃 id
                        tradeRentList));
            }
        }
    };

    public void makeList() {
        tradeList.clear();
        tradeList.addAll(MyData.getMainlist());

        // Collects distinct rent types in first-seen order.
        ArrayList<String> rentTypes = new ArrayList<>();
        for(AptRentVo vo : tradeList){
            if(!rentTypes.contains(vo.getRentType())){
                rentTypes.add(vo.getRentType());
            }
        }

        // Orders the types ascending by String.compareTo.
        Collections.sort(rentTypes, new Comparator<String>() {
            @Override
            public int compare(String t1, String t2) {
                if (t1.compareTo(t2) >= 0) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });

        // put "전체" in front of the sorted types
        Collections.reverse(rentTypes);
        rentTypes.add("전체");
        Collections.reverse(rentTypes);

        // The same date ordering that handleMessage applies again before filtering.
        Collections.sort(tradeList, new Comparator<AptRentVo>() {
            @Override
            public int compare(AptRentVo t1, AptRentVo t2) {
                if (Integer.parseInt(t1.getTradeDate()) > Integer.parseInt(t2.getTradeDate())) {
                    return 1;
                } else if (Integer.parseInt(t1.getTradeDate()) < Integer.parseInt(t2.getTradeDate())) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        Collections.reverse(tradeList);

        // Clears old buttons so that calling makeList again does not duplicate them.
        llRentType.removeAllViews();
        for(String rentType : rentTypes){
            TextView btnRentType = new TextView(getContext());


            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(10, 0, 0, 0);

            btnRentType.setLayoutParams(lp);
            btnRentType.setTextColor(Color.parseColor("#551976d2"));
            btnRentType.setBackground(getResources().getDrawable(R.drawable.border_round_unselect));
            btnRentType.setText(rentType);
            btnRentType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Resets every button to the unselected style, so only the tapped one is
                    // styled as selected.
                    for(int i=0; i<llRentType.getChildCount(); i++){
                        TextView btnRentType = (TextView) llRentType.getChildAt(i);
                        btnRentType.setTextColor(Color.parseColor("#551976d2"));
                        btnRentType.setBackground(getResources().getDrawable(R.drawable.border_round_unselect));
                    }
                    TextView btnRentType = (TextView) view;
                    btnRentType.setTextColor(Color.parseColor("#004ba0"));
                    view.setBackground(getResources().getDrawable(R.drawable.border_round_select));

                    // Written here on the main thread, in tap order, and read in handleMessage
                    // after sendMessage delivers the message.
                    mRentType = rentType;
                    Thread thread = new Thread() {
                        public void run() {
                                Bundle bun = new Bundle();
                                // The message carries an empty Bundle that is never read.
                                Message msg = handler.obtainMessage();
                                msg.setData(bun);
                                handler.sendMessage(msg);
                        }
                    };
                    thread.start();
                }
            });

            llRentType.addView(btnRentType);
        }
    }


    @Override
    public void onDestroy() {
        Log.d("ttt", "onDestroyView: " + "onDestroy");
        // Only tradeList is cleared here; the adapter's own list is tradeRentList.
        tradeList.clear();
        // no adapter yet if no rent type was ever selected
        if (lvTradelist.getAdapter() != null) {
            ((TradelistAdapter)lvTradelist.getAdapter()).notifyDataSetInvalidated();
        }
        super.onDestroy();
    }

    /**
     * Rows are inflated from items_tradelist inside getView, so the resource id passed to the
     * constructor is not used to build rows. Recycled row views are reused when given.
     */
    public class TradelistAdapter extends ArrayAdapter<AptRentVo> {
        private ArrayList<AptRentVo> items;

        public TradelistAdapter(Context context, int textViewResourceId, ArrayList<AptRentVo> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View v = view;
            if (v == null) {
                LayoutInflater vi;
                vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.items_tradelist, null);
            }

            AptRentVo vo = items.get(i);

            TextView tvYear = v.findViewById(R.id.tv_trade_year);
            tvYear.setText(Utils.getYear(vo.getYear()));

            TextView tvTradedate = v.findViewById(R.id.tv_trade_date);
            tvTradedate.setText(Utils.getMonthDay(vo.getMonth(), vo.getDay()));

            TextView tvDrprice = v.findViewById(R.id.tv_deposit_rental);
            // A rental of "0" selects the 전세 prefix with the deposit alone. Any other rental
            // selects 월세 with deposit/rental, both formatted by Utils.getMoneyManwonToHangul.
            if("0".equals(vo.getRental())){
                tvDrprice.setText("전세 " + Utils.getMoneyManwonToHangul(vo.getDeposit()));
            }else{
                tvDrprice.setText("월세 " + Utils.getMoneyManwonToHangul(vo.getDeposit()) + "/" + Utils.getMoneyManwonToHangul(vo.getRental()));
            }

            TextView tvArea = v.findViewById(R.id.tv_area);
            tvArea.setText(vo.getArea());

            TextView tvFloor = v.findViewById(R.id.tv_floor);
            // Appends the 층 suffix to the raw floor value.
            tvFloor.setText(vo.getFloor() + "층");

            return v;
        }
    }
}
