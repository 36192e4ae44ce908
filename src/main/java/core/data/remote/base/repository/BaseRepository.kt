/*
 * BaseRepository is just another name for BaseApiModel and takes the same service type parameter.
 */
package core.data.remote.base.repository

import frame.common.net.base.model.BaseApiModel

typealias BaseRepository<S> = BaseApiModel<S>
