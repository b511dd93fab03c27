package com.fenvaro.eqlibrary.receiver.unique

import unnamed.e50

/**
@Description:   BanQu Samsung 接收器
 */
class BanQuSamsungReceiver : e50("com.banqu.samsung.music", "Music")
