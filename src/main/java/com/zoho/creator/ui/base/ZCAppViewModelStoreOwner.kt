/*
 * Gives one ZCApplication its own ViewModelStore and a default factory bound to that app.
 * ViewModelProvider takes the store from the owner, and also the factory when none is passed. The
 * factory builds ZCAppViewModel types reflectively with the Application and zcApp, so every such
 * model from this owner sees the same app.
 */
package com.zoho.creator.ui.base

import android.app.Application
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.ui.base.viewmodel.ZCAppViewModel
import java.lang.reflect.InvocationTargetException

/**
 * Holds a ViewModelStore for a single [ZCApplication].
 * [ZCAppViewModelFactory] allows you to instantiate ZCAppViewModel
 * using the constructor with zcApp parameter.
 */
class ZCAppViewModelStoreOwner(
    private val application: Application,
    val zcApp: ZCApplication,
) :
    ViewModelStoreOwner, HasDefaultViewModelProviderFactory {
    /**
     * Created on first request and then reused, so every provider on this owner shares one factory
     * instance.
     */
    private var mDefaultFactory: ViewModelProvider.Factory? = null

    /**
     * Lives as long as this owner, and clearing it is left to whoever holds the owner.
     */
    private val mViewModelStore = ViewModelStore()
    override fun getViewModelStore(): ViewModelStore {
        return mViewModelStore
    }

    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory {
        if (mDefaultFactory == null) {
            mDefaultFactory = ZCAppViewModelFactory(application, zcApp)
        }
        return mDefaultFactory!!
    }

    /**
     * [create] calls the (Application, ZCApplication) constructor for ZCAppViewModel subclasses
     * and falls back to the default AndroidViewModelFactory for other classes.
     */
    private class ZCAppViewModelFactory internal constructor(
        private val application: Application,
        private val zcApp: ZCApplication,
    ) :
        ViewModelProvider.AndroidViewModelFactory(application) {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // True for ZCAppViewModel itself as well as for any subclass.
            if (ZCAppViewModel::class.java.isAssignableFrom(modelClass)) {
                try {
                    // getConstructor finds only a public constructor with exactly these two
                    // parameter types, so a subclass without one ends in the RuntimeException
                    // below.
                    val t = modelClass.getConstructor(
                        Application::class.java,
                        ZCApplication::class.java
                    )
                    return t.newInstance(application, zcApp)
                } catch (e: NoSuchMethodException) {
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                } catch (e: IllegalAccessException) {
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                } catch (e: InstantiationException) {
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                } catch (e: InvocationTargetException) {
                    // InvocationTargetException wraps an exception thrown inside the view model's
                    // own constructor.
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                }
            }
            return super.create(modelClass)
        }
    }
}
