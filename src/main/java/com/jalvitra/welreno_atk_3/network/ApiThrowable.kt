/*
 * Error type that carries an API message, built on CustomThrowable.
 */
package com.jalvitra.welreno_atk_3.network

import com.jalvitra.welreno_atk_3.CustomThrowable

class ApiThrowable constructor(msg: String) : CustomThrowable(msg) {
}
