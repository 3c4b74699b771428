package com.allalin.articlelibrary.ui.activities.dialog.viewmodel

import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXProject

/** Saves the project, whose token was taken away; the paywall then offers the login again. */
class EntitlementsLogoutTask(private val project: TWXProject, private val viewModel: TWXPaywallViewModel) : RoomCallback<Any> {
    override fun executeQuery(database: TWXDatabase): Any? {
        database.projectsDao().save(project)
        return null
    }

    override fun onResult(result: Any?) {
        viewModel.project.notifyChange()
    }
}
