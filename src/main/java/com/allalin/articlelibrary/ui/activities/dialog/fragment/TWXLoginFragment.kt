/*
 * Builds the login form in code and, on a tap, sends the typed name and password through
 * EntitlementsCalls.login for the dialog activity's project. An answer sets the token on that same
 * in-memory project, queues its save through TWXDatabaseHelper and pops back, while a failure
 * shows the error's message.
 */
package com.allalin.articlelibrary.ui.activities.dialog.fragment

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.EntitlementsCalls
import com.allalin.articlelibrary.data.retrofit.model.EntitlementsModel
import com.allalin.articlelibrary.data.room.RoomExecutor
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.activities.dialog.TWXDialogActivity

/**
 * The entitlements login: a name and a password for the project's entitlements server. The token
 * it answers is saved on the project, and Back leads to the paywall again.
 */
class TWXLoginFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val activity = requireActivity() as TWXDialogActivity
        val name = EditText(activity)
        name.setHint(R.string.login_name)
        val password = EditText(activity)
        password.setHint(R.string.login_password)
        password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        val login = Button(activity)
        login.setText(R.string.login)
        login.setOnClickListener {
            // Precondition: the activity has loaded its project before this screen is shown; when
            // the intent's id names no project, the tap throws.
            val project = activity.project!!
            EntitlementsCalls.login(project, name.text.toString(), password.text.toString(), object : TWXRetroCallback<EntitlementsModel>() {
                override fun onResponse(code: Int, objectT: EntitlementsModel?) {
                    // Any answer that reaches here sets the token, and a null body clears it. The
                    // paywall uses this same project object, so it sees the token even before the
                    // save has run.
                    project.entitlementToken = objectT?.token
                    TWXDatabaseHelper.executeTask(activity, object : RoomExecutor {
                        override fun execute(database: TWXDatabase?) {
                            database!!.projectsDao().save(project)
                        }
                    })
                    // Pops without waiting for the save. It goes back to the paywall only when the
                    // login was opened on top of it; as the activity's first screen it has no back
                    // stack entry, so it stays.
                    activity.supportFragmentManager.popBackStack()
                }

                override fun onFailure(t: Throwable?) {
                    TWXAlerter.showError(t?.message, activity)
                }
            })
        }
        val layout = LinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(name)
        layout.addView(password)
        layout.addView(login)
        return layout
    }
}
