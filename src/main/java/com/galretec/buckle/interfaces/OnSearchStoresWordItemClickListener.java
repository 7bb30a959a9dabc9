/*
 * Single callback handing the clicked SearchStoresWord to its implementer.
 */
package com.galretec.buckle.interfaces;

import com.galretec.buckle.beans.SearchStoresWord;

public interface OnSearchStoresWordItemClickListener {
    void onItemClick(SearchStoresWord word);
}
