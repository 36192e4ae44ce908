/*
 * Gives BaseApiModel a second name; both names denote the same type with parameter S.
 */
package base.mvp.model

import frame.common.net.base.model.BaseApiModel

typealias BasePresenter<S> = BaseApiModel<S>
