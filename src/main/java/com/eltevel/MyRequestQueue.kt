/*
 * Creates one Volley request queue on first use and reuses it afterwards. It is built on the
 * application context, so the caller's Context is not held. sendBasicArrayRequest queues a GET and
 * sends the JSON array response or the error to the given listeners.
 */
package com.eltevel

import android.content.Context
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonArrayRequest
import com.android.volley.toolbox.Volley
import org.json.JSONArray

/**
 * The one Volley queue of the app.
 */
class MyRequestQueue private constructor(context: Context) {

    val requestQueue: RequestQueue = Volley.newRequestQueue(context.applicationContext)

    fun sendBasicArrayRequest(url: String, listener: Response.Listener<JSONArray>, errorListener: Response.ErrorListener) {
        requestQueue.add(JsonArrayRequest(Request.Method.GET, url, null, listener, errorListener))
    }

    companion object {
        private var instance: MyRequestQueue? = null

        @Synchronized
        fun getInstance(context: Context): MyRequestQueue =
            instance ?: MyRequestQueue(context).also { instance = it }
    }
}
