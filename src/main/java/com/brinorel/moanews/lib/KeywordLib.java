/*
 * Turns the keyword lists into the forms the app uses. The three total-string methods read
 * MainActivity's static news, community and shop keyword lists and join them into one @-delimited
 * string, skipping the all-categories entry. The other methods copy KeywordItem keywords into
 * string lists, give fixed default keyword lists, and find a keyword's index for selection.
 */
package com.brinorel.moanews.lib;

import com.brinorel.moanews.MainActivity;
import com.brinorel.moanews.item.KeywordItem;

import java.util.ArrayList;

public class KeywordLib {

    private static volatile KeywordLib instance;

    /**
     * Double-checked locking over a volatile field builds one shared instance lazily.
     */
    public static KeywordLib getInstance() {

        if (instance == null) {
            synchronized (KeywordLib.class) {
                if (instance == null) {
                    instance = new KeywordLib();
                }
            }
        }

        return instance;
    }

    public final String TAG = this.getClass().getSimpleName();

    public String getNewsKeywordTotalStr(){

        String item_str = "";

        for(String item : MainActivity.newsKeywordList){

            // The comparison trims whitespace, so padded copies of the all-categories entry are
            // skipped as well.
            if(item == null || !item.trim().equals("전체"))
            {
                item_str += "@" + item;
            }
        }

        item_str += "@";

        return item_str;

    }

    public String getCommKeywordTotalStr(){

        String item_str = "";

        for(String item : MainActivity.commKeywordList){

            if(item == null || !item.trim().equals("전체"))
            {
                item_str += "@" + item;
            }
        }

        item_str += "@";

        return item_str;

    }

    public String getShopKeywordTotalStr(){

        String item_str = "";

        for(String item : MainActivity.shopKeywordList){

            if(item == null || !item.trim().equals("전체"))
            {
                item_str += "@" + item;
            }
        }

        item_str += "@";

        return item_str;

    }

    /**
     * Copies keywords in item order, and null keywords are kept. The comm and shop variants below
     * do the same thing.
     */
    public ArrayList<String> getKeywordNewsList(ArrayList<KeywordItem> items){

        ArrayList<String> arrayList = new ArrayList<>();

        for(KeywordItem item : items){

            arrayList.add(item.keyword);
        }

        return arrayList;

    }

    /**
     * Each default-list method returns a new mutable list, so a caller may change it without
     * affecting later calls.
     */
    public ArrayList<String> getKeywordNewsDefaultList(){

        ArrayList<String> arrayList = new ArrayList<>();

        arrayList.add("단독");
        arrayList.add("속보");
        arrayList.add("연예인");
        arrayList.add("코로나");

        return arrayList;

    }

    public ArrayList<String> getKeywordCommList(ArrayList<KeywordItem> items){

        ArrayList<String> arrayList = new ArrayList<>();

        for(KeywordItem item : items){

            arrayList.add(item.keyword);
        }

        return arrayList;

    }

    public ArrayList<String> getKeywordCommDefaultList(){

        ArrayList<String> arrayList = new ArrayList<>();

        arrayList.add("코인");

        return arrayList;
    }

    public ArrayList<String> getKeywordShopList(ArrayList<KeywordItem> items){

        ArrayList<String> arrayList = new ArrayList<>();

        for(KeywordItem item : items){

            arrayList.add(item.keyword);
        }

        return arrayList;

    }

    public ArrayList<String> getKeywordShopDefaultList(){

        ArrayList<String> arrayList = new ArrayList<>();

        arrayList.add("쿠팡");
        arrayList.add("티몬");
        arrayList.add("위메프");
        arrayList.add("G마켓");

        return arrayList;

    }

    /**
     * Returns the first matching index. A target that is not found also gives 0, which a caller
     * cannot tell apart from a match at the first position.
     */
    public int getKeywordListPosition(ArrayList<String> strings, String target) {

        int index = 0;

        for (int i=0; i<strings.size(); i++) {

            if (strings.get(i).equals(target)) {

                index = i;

                break;
            }
        }

        return index;
    }


}
