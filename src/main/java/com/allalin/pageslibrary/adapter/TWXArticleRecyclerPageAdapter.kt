/*
 * Only supplies the nested AdapterListener type; the class itself has no members.
 */
package com.allalin.pageslibrary.adapter

class TWXArticleRecyclerPageAdapter {

    interface AdapterListener
}
