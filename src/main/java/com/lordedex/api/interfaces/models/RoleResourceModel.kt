package com.lordedex.api.interfaces.models

import com.lordedex.api.impl.responses.Role

/**
 * The role requests are made in; the same type as [Role].
 */
typealias RoleResourceModel = Role
