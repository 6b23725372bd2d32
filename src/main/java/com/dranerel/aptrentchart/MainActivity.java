/*
 * Lets the user pick complexes in SelaptActivity and lists the ones that come back; tapping a row
 * opens FragmentsActivity for that complex. A pick returns parallel name and gubun lists plus one
 * sigungu code and address shared by all of them. These are kept in fields so the click listener
 * can build the extras later.
 */
package com.dranerel.aptrentchart;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dranerel.aptrentchart.fragments.FragmentsActivity;

import java.util.ArrayList;

/**
 * The start: picks complexes in SelaptActivity and opens FragmentsActivity for the one tapped.
 */
public class MainActivity extends AppCompatActivity {

    static final int REQUEST_SELECT = 1;

    /**
     * Parallel to gubuns and to the adapter rows: row i shows names[i] with gubuns[i], so the
     * click handler indexes both by position.
     */
    ArrayList<String> names = new ArrayList<>();
    ArrayList<String> gubuns = new ArrayList<>();
    String localCode;
    String address;
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView lvSelected = findViewById(R.id.lv_selected);
        lvSelected.setAdapter(adapter);
        lvSelected.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, FragmentsActivity.class);
            intent.putExtra("local_code", localCode);
            intent.putExtra("apt_name", names.get(position));
            intent.putExtra("apt_address", address);
            intent.putExtra("apt_gubun", gubuns.get(position));
            // The search span passed on is fixed at twelve months.
            intent.putExtra("search_months", 12);
            startActivity(intent);
        });

        findViewById(R.id.btn_select).setOnClickListener(
                v -> startActivityForResult(new Intent(this, SelaptActivity.class), REQUEST_SELECT));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other requests, a cancelled pick and a missing intent are ignored, so the previous list
        // and fields stay as they were.
        if (requestCode != REQUEST_SELECT || resultCode != RESULT_OK || data == null) return;
        names = data.getStringArrayListExtra("apt_name");
        gubuns = data.getStringArrayListExtra("apt_gubun");
        localCode = data.getStringExtra("local_code");
        address = data.getStringExtra("address");
        // The rows are rebuilt from the new lists, e.g. name 역삼자이 with gubun 아파트 shows "역삼자이
        // (아파트)".
        adapter.clear();
        for (int i = 0; i < names.size(); i++) {
            adapter.add(names.get(i) + " (" + gubuns.get(i) + ")");
        }
    }
}
