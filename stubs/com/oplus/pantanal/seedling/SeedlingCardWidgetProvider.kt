// Stand-in for the card SDK's card provider: the card host drives a card through call(), naming the lifecycle event as the method and the card in the extras.
package com.oplus.pantanal.seedling

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.oplus.pantanal.seedling.bean.SeedlingCard

abstract class SeedlingCardWidgetProvider : ContentProvider() {

    companion object {
        const val KEY_CARD_ID = "seedlingCardId"
        const val KEY_CARD_IDS = "seedlingCardIds"
        const val KEY_OLD_SIZE = "oldSize"
        const val KEY_NEW_SIZE = "newSize"
        const val KEY_DATA = "data"
        const val KEY_HANDLED = "handled"
    }

    abstract fun onCardCreate(context: Context, card: SeedlingCard)
    abstract fun onCardObserve(context: Context, cards: MutableList<SeedlingCard>)
    abstract fun onDestroy(context: Context, card: SeedlingCard)
    abstract fun onHide(context: Context, card: SeedlingCard)
    abstract fun onShow(context: Context, card: SeedlingCard)
    abstract fun onSizeChanged(context: Context, card: SeedlingCard, oldSize: Int, newSize: Int)
    abstract fun onSubscribed(context: Context, card: SeedlingCard)
    abstract fun onUnSubscribed(context: Context, card: SeedlingCard)
    abstract fun onUpdateData(context: Context, card: SeedlingCard, data: Bundle)

    override fun onCreate(): Boolean = true

    /** Dispatches a host event to its callback; a method that names no event gives null. */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        val context = context ?: return null
        if (method == "onCardObserve") {
            val ids = extras?.getStringArrayList(KEY_CARD_IDS) ?: arrayListOf()
            onCardObserve(context, ids.mapTo(ArrayList()) { SeedlingCard.build(it) })
            return handled()
        }
        val cardId = extras?.getString(KEY_CARD_ID) ?: return null
        val card = SeedlingCard.build(cardId)
        when (method) {
            "onCardCreate" -> onCardCreate(context, card)
            "onDestroy" -> onDestroy(context, card)
            "onHide" -> onHide(context, card)
            "onShow" -> onShow(context, card)
            "onSizeChanged" -> onSizeChanged(context, card, extras.getInt(KEY_OLD_SIZE), extras.getInt(KEY_NEW_SIZE))
            "onSubscribed" -> onSubscribed(context, card)
            "onUnSubscribed" -> onUnSubscribed(context, card)
            "onUpdateData" -> onUpdateData(context, card, extras.getBundle(KEY_DATA) ?: Bundle())
            else -> return null
        }
        return handled()
    }

    private fun handled(): Bundle = Bundle().apply { putBoolean(KEY_HANDLED, true) }

    // The card host reaches the provider only through call(); it has no table to query or change.
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
