package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import net.fenvaro.eq.bassbooster.service.EQService

/** Binds a screen to EQService; the token undoes it. */
object ServiceBinder {
    open class Token(val context: Context, val connection: ServiceConnection)

    class ServiceBindingToken(context: Context, connection: ServiceConnection) : Token(context, connection)

    @JvmStatic
    fun bind(activity: Activity, connection: ServiceConnection): ServiceBindingToken? {
        val context = activity.parent ?: activity
        return try {
            if (context.bindService(Intent(context, EQService::class.java), connection, Context.BIND_AUTO_CREATE)) {
                ServiceBindingToken(context, connection)
            } else null
        } catch (e: Exception) {
            DebugLog.error(e)
            null
        }
    }

    @JvmStatic
    fun unbind(token: Token?) {
        token ?: return
        try {
            token.context.unbindService(token.connection)
        } catch (e: Exception) {
            DebugLog.error(e)
        }
    }

    @JvmStatic
    fun bindToService(activity: Activity, connection: ServiceConnection): ServiceBindingToken? = bind(activity, connection)

    @JvmStatic
    fun unbindFromService(token: Token?) = unbind(token)
}
