package com.jalvitra.welreno_atk_3.mvp

/**
 * Model基类
 */
interface IModel {
}
