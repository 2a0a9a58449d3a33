package com.at.ui.submit

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract

/**
 * Registers [callback], a callback that takes a result of any type (as TaggedCallback does), for
 * the results of [contract]; each result is handed to it as it comes.
 */
fun <I, O> ComponentActivity.registerForActivityResult(
    contract: ActivityResultContract<I, O>,
    callback: ActivityResultCallback<Any>
): ActivityResultLauncher<I> = registerForActivityResult(contract) { result -> callback.onActivityResult(result as Any) }
