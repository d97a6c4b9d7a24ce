package com.galdarix.app.feature.community

import com.galdarix.app.data.remote.JmHelpMessage

// Lazy list key for a help message: its id.
internal object HelpMessageKey : (JmHelpMessage) -> Any {
    /**
     * Ids must be unique within one list, because Compose lazy lists reject duplicate keys.
     */
    override fun invoke(message: JmHelpMessage): Any = message.id
}
