package com.jalvitra.welreno_atk_3.mvp

/**
 * View基类
 */
interface IView {
}
