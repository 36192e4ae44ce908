/*
 * KvStore is only an alias of KeyValueStore, so both names reach the same store.
 */
package kit.storage.kv.base.local.impl

import lib.storage.kv.local.data.store.KeyValueStore

typealias KvStore = KeyValueStore
