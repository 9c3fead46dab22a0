/*
 * Carries a file with a type and value; the file-only form uses "head".
 */
package com.jalvitra.welreno_atk_3.user.param

import java.io.File

data class PHead(val type: String, val value: String, val file: File){
    constructor(file: File): this("head", "", file)
}
