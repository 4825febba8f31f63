/*
 * Lists the groups from the groups.xml asset as a horizontal row of cards and opens DetailAct for
 * the tapped one. onCreate first runs parseXML(), which fills the matching static lists array_name
 * and array_title. The titles feed the Adapter, and a tap at position p sends entry p of each list
 * as the "group" and "title" extras. The asset is read through Apps.context and the card text uses
 * Apps.font, so both must be set before this activity is created.
 */
package com.syroren.lalaiegarg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v7.app.AppCompatActivity;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParserFactory;

public class MainAct extends AppCompatActivity {

    /**
     * Indexes match array_name: entry i of both lists comes from the i-th group element.
     */
    static ArrayList<String> array_title = new ArrayList<String>();
    static ArrayList<String> array_name = new ArrayList<String>();

    HorizontalListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_act);

        parseXML();
        // The adapter works from this array, so tap positions index the two lists in the same
        // order.
        String[] title_list = array_title.toArray(new String[0]);

        PandoraManager.getInstance(this).showPandoraBanner((ViewGroup) findViewById(R.id.Banner));

        listView = (HorizontalListView) findViewById(R.id.list);
        Adapter adapter = new Adapter(getApplicationContext(), title_list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(MainAct.this, DetailAct.class);
                // These extras keys are the ones DetailAct reads in its onCreate.
                intent.putExtra("group", array_name.get(position).toString());
                intent.putExtra("title", array_title.get(position).toString());
                startActivity(intent);

            }
        });


    }

    void parseXML() {

        // Cleared first so that a recreated activity does not add a second copy to the static
        // lists.
        array_name.clear();
        array_title.clear();

        try {
            String name = "groups";
            XmlPullParserFactory pullParserFactory;

            pullParserFactory = XmlPullParserFactory.newInstance();
            pullParserFactory.newPullParser();
            InputStream in = Apps.context.getAssets().open(name + ".xml");

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();

            Document doc;
            try {
                doc = db.parse(in, null);
            } finally {
                in.close();
            }

            doc.getDocumentElement().normalize();

            // Each group element must hold name and title children whose first child is their
            // text.
            NodeList nodeLst = doc.getElementsByTagName("group");

            for (int s = 0; s < nodeLst.getLength(); s++) {

                Node fstNode = nodeLst.item(s);

                if (fstNode.getNodeType() == Node.ELEMENT_NODE) {

                    Element groupElmnt = (Element) fstNode;
                    Element nameElmnt = (Element) groupElmnt.getElementsByTagName("name").item(0);
                    NodeList nameChildren = nameElmnt.getChildNodes();
                    Node nameText = nameChildren.item(0);
                    // An empty name element has no child, so item(0) is null and the
                    // NullPointerException is caught below, which ends parsing at that group.
                    array_name.add(nameText.getNodeValue());

                    Element titleElmnt = (Element) groupElmnt.getElementsByTagName("title").item(0);
                    NodeList titleChildren = titleElmnt.getChildNodes();
                    Node titleText = titleChildren.item(0);
                    array_title.add(titleText.getNodeValue());

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Inflates a new row on every call, ignoring convertView, and shows the title in Apps.font
     * over one of six card drawables.
     */
    public class Adapter extends ArrayAdapter<String> {
        private final Context context;
        private final String[] titles;

        public Adapter(Context context, String[] titles) {
            super(context, R.layout.track, titles);
            this.context = context;
            this.titles = titles;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.track, parent, false);
            ImageView card_image = (ImageView) rowView.findViewById(R.id.btn);
            TextView textView = (TextView) rowView.findViewById(R.id.track_name);
            textView.setText(titles[position]);
            textView.setTypeface(Apps.font);

            // Cards repeat every six rows: position 7 gives 7 % 6 = 1, so crd_2.
            if ((position % 6) == 0)
                card_image.setImageResource(R.drawable.crd_1);
            else if ((position % 6) == 1)
                card_image.setImageResource(R.drawable.crd_2);
            else if ((position % 6) == 2)
                card_image.setImageResource(R.drawable.crd_3);
            else if ((position % 6) == 3)
                card_image.setImageResource(R.drawable.crd_4);
            else if ((position % 6) == 4)
                card_image.setImageResource(R.drawable.crd_5);
            else if ((position % 6) == 5)
                card_image.setImageResource(R.drawable.crd_6);

            return rowView;
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    public void back(View view) {

        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
    public void ads(View view){

        PandoraManager.getInstance(this).showPandoraInterstitialAd();
    }

}
