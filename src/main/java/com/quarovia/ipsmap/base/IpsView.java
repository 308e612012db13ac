/*
 * The single callback through which presenters hand an IpsException to their view.
 */
package com.quarovia.ipsmap.base;

import com.quarovia.location.ipsmap.utils.IpsException;

/**
 * A view that presenters report their errors to.
 */
public interface IpsView {
    void showError(IpsException exception);
}
