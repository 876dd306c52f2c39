/*
 * Builds and animates an expandable floating action button menu with three fixed entries: new
 * folder, new image and select file. setupFab must run first, because it binds the views, loads
 * the animations and makes the main button toggle between openFabMenu and closeFabMenu. Each open
 * rebuilds the rows from getDefaultEntries, fades in the scroll view and a dimmed background, and
 * rotates the button. Closing reverses these steps. The isOpen flag is shared by every path and
 * decides which way a tap goes. A chosen row closes the menu and then reports to the optional
 * Callback.
 */
package ch.abacus.android.abaclik3.deepbox

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.utils.dragAndDrop.FabItem
import com.google.android.material.floatingactionbutton.FloatingActionButton

class FabDeepBoxHandler {

    /**
     * Set only in setupFab, so opening the menu before setupFab fails because reloadFabContent
     * reads this property.
     */
    private lateinit var activity: AppCompatActivity
    private var fab: FloatingActionButton? = null
    private var fabList: LinearLayout? = null
    /**
     * Emptied on every reload and then refilled with the default entries, so it holds only the
     * three entries from getDefaultEntries.
     */
    private var selectedActions: ArrayList<FabItem> = ArrayList()
    private var backgroundView: View? = null
    private var fabSetupView: View? = null

    // Animation
    private var isOpen = false
    private var fabCloseAnimation: Animation? = null
    private var fabOpenAnimation: Animation? = null
    private var fabRotateRightAnimation: Animation? = null
    private var fabRotateLeftAnimation: Animation? = null
    private var scrollView: View? = null
    private var listener: FabDeepBoxHandler.Callback? = null

    companion object {
        /**
         * The icon is kept as a drawable entry name, not a numeric id, and setupFabFavoritesButton
         * turns that name back into an id with getIdentifier.
         */
        fun getDefaultEntries(activity: AppCompatActivity): ArrayList<FabItem> {
            val folder = FabItem(
                0,
                activity.getString(R.string.deepbox_new_folder),
                "",
                activity.resources.getResourceEntryName(R.drawable.ic_action_folder_outline),
                ""
            )

            val camera = FabItem(
                1,
                activity.getString(R.string.deepbox_new_image),
                "",
                activity.resources.getResourceEntryName(R.drawable.ic_action_camera),
                ""
            )

            val gallery = FabItem(
                2,
                activity.getString(R.string.deepbox_select_file),
                "",
                activity.resources.getResourceEntryName(R.drawable.ic_action_gallery),
                ""
            )

            return arrayListOf(folder, camera, gallery)
        }
    }

    /**
     * Each call replaces the bound activity, views, animations and listener.
     */
    fun setupFab(activity: AppCompatActivity, backgroundView: View?, listener: Callback? = null) {
        this.activity = activity
        this.backgroundView = backgroundView
        this.listener = listener

        // Initialisiere die Komponenten
        fab = activity.findViewById(R.id.fab)
        fabList = activity.findViewById(R.id.fabList)
        scrollView = activity.findViewById(R.id.scrollView)
        fabCloseAnimation = AnimationUtils.loadAnimation(activity, R.anim.fab_close)
        fabOpenAnimation = AnimationUtils.loadAnimation(activity, R.anim.fab_open)
        fabRotateRightAnimation = AnimationUtils.loadAnimation(activity, R.anim.fab_rotate_right)
        fabRotateLeftAnimation = AnimationUtils.loadAnimation(activity, R.anim.fab_rotate_left)

        // The same button both opens and closes the menu, choosing by isOpen.
        fab?.setOnClickListener {
            if (isOpen) {
                closeFabMenu()
            } else {
                openFabMenu()
            }
        }
    }

    /**
     * Clearing the list and its views first stops repeated opens from adding duplicate rows. The
     * entries must be created before the rows are inflated from them.
     */
    private fun reloadFabContent() {
        selectedActions = arrayListOf()
        fabList?.removeAllViews()
        createDefaultFabContent()
        setupFabFavoritesButton()
    }

    fun isFabMenuOpen(): Boolean {
        return isOpen
    }

    private fun setupFabFavoritesButton() {
        selectedActions.forEach { fabItem ->
            val inflater = activity.layoutInflater

            // The row is inflated against fabList so it gets that parent's layout params, but it
            // is not attached here. addView at the end of the loop attaches it.
            val fabEntry = inflater.inflate(
                R.layout.view_fab_expense_item,
                fabList,
                false
            )

            fabEntry.findViewById<TextView>(R.id.titleTextView).text = fabItem.title

            // getIdentifier looks the drawable up by its entry name in this package.
            fabEntry.findViewById<FloatingActionButton>(R.id.fab).setImageResource(
                activity.resources.getIdentifier(
                    fabItem.iconName,
                    "drawable",
                    activity.packageName
                )
            )

            // Rows are matched by comparing their titles with the current localized strings. Any
            // title that matches neither of the first two, including select file, runs the gallery
            // callback. Each branch closes the menu before it notifies the listener.
            when (fabItem.title) {
                activity.getString(R.string.deepbox_new_folder) -> {
                    fabEntry.setOnClickListener {
                        closeFabMenu()
                        listener?.onFabNewFolderPressed()
                    }
                }
                activity.getString(R.string.deepbox_new_image) -> {
                    fabEntry.setOnClickListener {
                        closeFabMenu()
                        listener?.onFabNewDocumentPressed()
                    }
                }
                else -> {
                    fabEntry.setOnClickListener {
                        closeFabMenu()
                        listener?.onFabSelectGalleryPressed()
                    }
                }
            }

            fabList?.addView(fabEntry)
        }
    }

    private fun createDefaultFabContent() {
        if (selectedActions.isEmpty()) {
            selectedActions = getDefaultEntries(activity)
        }
    }

    /**
     * Does nothing while the menu is closed, so hide and show can call it in either state.
     */
    fun closeFabMenu() {
        if (isOpen) {
            fabList?.let {
                // With no children this gives 0..-1, an empty range, so the loop is skipped.
                val totalContentCount = it.childCount - 1
                for (index in 0..totalContentCount) {
                    val itemView = it.getChildAt(index)
                    itemView.startAnimation(fabCloseAnimation)
                    itemView.isClickable = false
                }
            }
            fabSetupView?.let {
                it.startAnimation(fabCloseAnimation)
                it.isClickable = false
            }
            fab?.startAnimation(fabRotateLeftAnimation)

            // Scroll in View fade out
            scrollView?.animate()?.alpha(0f)?.setDuration(1000)?.setListener(object : AnimatorListenerAdapter() {
                // Once the 1000 ms fade ends, setting the view to GONE removes it from layout and
                // touch handling. Until then it only turns transparent.
                override fun onAnimationEnd(animation: Animator) {
                    scrollView?.visibility = View.GONE
                    super.onAnimationEnd(animation)
                }
            })

            // Fade out for background
            backgroundView?.animate()?.alpha(0f)?.setDuration(200)?.setListener(object : AnimatorListenerAdapter() {
                // The background fades in 200 ms, so it is gone well before the scroll view
                // finishes.
                override fun onAnimationEnd(animation: Animator) {
                    backgroundView?.visibility = View.GONE
                    super.onAnimationEnd(animation)
                }
            })
            // Replaces the close handler from openFabMenu with one that does nothing, so the
            // fading background still takes taps instead of passing them to the rows beneath it.
            backgroundView?.setOnClickListener {
                // Prevent click over background to forward
                // the click to FabList elements under the backgroundView
            }
            // The flag is cleared at once, before any animation ends, so a quick second tap on the
            // button opens the menu again.
            isOpen = false
        }
    }

    /**
     * Has no isOpen guard, so each call rebuilds the rows and replays every open animation.
     */
    fun openFabMenu() {
        reloadFabContent()

        scrollView?.let {
            // The view is made visible before its alpha is animated, because closeFabMenu left it
            // GONE at alpha 0.
            it.visibility = View.VISIBLE
            it.animate()
                .setListener(object : AnimatorListenerAdapter() {

                })
                .alpha(1f)
                .setDuration(100)
        }

        fabList?.let {
            val totalContentCount = it.childCount - 1
            // These children are the rows that reloadFabContent just built. They are made
            // clickable again because closeFabMenu turned clickability off.
            for (index in 0..totalContentCount) {
                val itemView = it.getChildAt(index)
                itemView.visibility = View.VISIBLE
                itemView.startAnimation(fabOpenAnimation)
                itemView.isClickable = true
            }
        }

        fabSetupView?.let {
            it.visibility = View.VISIBLE
            it.startAnimation(fabOpenAnimation)
            it.isClickable = true
        }

        // Fade in background
        backgroundView?.let {
            // The background starts as black at alpha 0 and is animated to 0.4, which dims the
            // content behind the menu to 40 percent black.
            it.setBackgroundColor(ContextCompat.getColor(it.context, R.color.black))
            it.alpha = 0f
            it.visibility = View.VISIBLE
            it.animate().setListener(object : AnimatorListenerAdapter() {

            })
                .alpha(0.4f)
                .setDuration(200)

            // A tap on the dimmed area closes the menu.
            it.setOnClickListener {
                closeFabMenu()
            }
        }

        fab?.startAnimation(fabRotateRightAnimation)

        isOpen = true
    }

    /**
     * Closes the menu first, so the background and rows are not left showing after the button is
     * hidden.
     */
    fun hide() {
        closeFabMenu()
        fab?.visibility = View.GONE
    }

    fun show() {
        closeFabMenu()
        fab?.visibility = View.VISIBLE
    }

    /**
     * Each method runs after the menu has started closing, once the matching row is tapped.
     */
    interface Callback {
        fun onFabNewFolderPressed()
        fun onFabNewDocumentPressed()
        fun onFabSelectGalleryPressed()
    }
}
